/*
 * Shows a fleet cost analysis screen: the user picks all assets, one folder or one vehicle, plus a
 * date range, and the fragment posts those filters as "getFleetAnalysisData" and shows the
 * returned sections in a two-column grid with a total cost. Every filter choice is also written to
 * SessionManager (filterFolder, filterVehicle, filterDate, isRadioSelected, fromDate, toDate,
 * fleetAnalysisResponse), so onCreateView can rebuild the last selection from the cached response
 * before it sends its first request. Results arrive later through onRequestListener, which is
 * registered in onResume and removed in onStop. It parses the JSON into dasboard, installs the
 * folder and vehicle radio listeners through callFleet, and restores the radio state and summary
 * text. The picker dialogs set folderId, vehicleId and fleetAnalysisDateRangeType, and the submit
 * button reads those fields when it sends the next request.
 */
package com.DalveFen.Screens.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashboardFleetAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FleetAnalysisDashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class FleetFrag : Fragment() {
    private lateinit var typeFace: Typeface
    private lateinit var sessionManager: SessionManager
    private lateinit var requestMaker: RequestMaker
    private lateinit var activityIndicator: ActivityIndicator
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonDate: TextView
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private lateinit var constraintCustomRange: ConstraintLayout
    /**
     * Backing list shared with DashboardFleetAdapter. parseFleetAnalysisData clears and refills
     * this same instance, so notifyDataSetChanged is enough to refresh the grid.
     */
    private val fleetAnalysisDashboard = mutableListOf<FleetAnalysisDashboard>()
    private lateinit var adapter: DashboardFleetAdapter
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var txtPrize: TextView
    /**
     * Assigned only from parsed JSON, either from the cached response in onCreateView or in
     * parseFleetAnalysisData. The folder and vehicle pickers read it, which is why their
     * containers start unclickable and only become clickable through radio listeners installed
     * after a response is parsed.
     */
    private lateinit var dasboard: Dashboard
    /**
     * Display values of every FleetAnalysisDateRangeType in enum order. The date-range dialog maps
     * a clicked position back with values()[position], so this list must keep the same order as
     * the enum.
     */
    private val dateRangeList = mutableListOf<String>()
    /**
     * Sent as folder_id and vehicle_id. "0" is used when that dimension is not being filtered;
     * both start as empty strings when nothing is restored.
     */
    private var folderId = ""
    private var vehicleId = ""
    private lateinit var textView3: TextView
    private lateinit var textView5: TextView
    private lateinit var recyclerView: RecyclerView
    private var filterType: String = FleetAnalysisType.ALL_VEHICLE.fleetType
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
    /**
     * Set to whichever date field was tapped just before the DatePickerDialog opens.
     * updateDateInView writes the picked date into it.
     */
    private lateinit var selectedEditText: EditText
    /**
     * One Calendar shared by both date fields, so each picker opens on the last date chosen in
     * either field.
     */
    private val calender = Calendar.getInstance()
    private var selectedItem: String? = null
    private var selectedDate: String? = null
    private lateinit var textView8: TextView
    private lateinit var textView10: TextView
    /**
     * Summary text for textView10. It is rebuilt from scratch in the same three formats (folder,
     * vehicle, all assets) wherever the selection changes.
     */
    private var stringForDynamic: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fleet, container, false)
        // Views and singletons must be bound before the restore logic below, which writes into
        // several of them.
        typeFace = Utility.getMyriadSemiBold(requireContext())
        sessionManager = SessionManager.getInstance()
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()
        radioButtonAllAssets = view.findViewById(R.id.radioButtonAllAssets)
        radioButtonSelectFolder = view.findViewById(R.id.radioButtonSelectFoder)
        radioButtonSelectVehicle = view.findViewById(R.id.radioButtonSelectVehicle)
        radioButtonDate = view.findViewById(R.id.radioButtonDate)
        constraintSelectFolder = view.findViewById(R.id.constraintSelectFolder)
        constraintSelectVehicle = view.findViewById(R.id.constraintSelectVehicle)
        constraintSelectYearOfDate = view.findViewById(R.id.constraintSelectYearOfDate)
        constraintCustomRange = view.findViewById(R.id.constraintCustomRange)
        val constTotalWithPrice = view.findViewById<ConstraintLayout>(R.id.constTotalWithPrice)
        val constSort = view.findViewById<ConstraintLayout>(R.id.constSort)
        val constFilter = view.findViewById<ConstraintLayout>(R.id.constFilter)
        textView8 = view.findViewById(R.id.textView8)
        textView3 = view.findViewById(R.id.textView3)
        textView5 = view.findViewById(R.id.textView5)
        etFromDate = view.findViewById(R.id.etFromDate)
        etToDate = view.findViewById(R.id.etToDate)
        txtPrize = view.findViewById(R.id.txtPrize)
        textView10 = view.findViewById(R.id.textView10)
        val btnFilter = view.findViewById<Button>(R.id.buttonFilter)
        val buttonClose = view.findViewById<Button>(R.id.buttonClose)
        val buttonSubmit = view.findViewById<Button>(R.id.buttonSubmit)
        recyclerView = view.findViewById(R.id.recyclerView)
        txtPrize.typeface = typeFace
        // Making the date fields non-focusable means a tap fires their click listeners, which open
        // a DatePickerDialog, instead of showing a keyboard.
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false
        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false
        // The folder picker lists dasboard folder names and returns without a dialog when there
        // are none. The "FOLDER" tag makes the dialog store the choice in
        // sessionManager.filterFolder, and the empty selector skips its date-range branch.
        constraintSelectFolder.setOnClickListener {
            val list = ArrayList<String>()
            for (item in dasboard.folderList) {
                list.add(item.folderName)
            }
            if (list.isEmpty()) {
                return@setOnClickListener
            }
            openDialog("", "", list, textView3, "", "FOLDER")
        }
        constraintSelectVehicle.setOnClickListener {
            val list = ArrayList<String>()
            for (item in dasboard.vehicleList) {
                // The label format "year make model (vehicleName)" is also used to map a saved
                // label back to a vehicleId in several places below, so every copy must build
                // exactly the same string. For example year 2019, make Ford, model Transit, name
                // Van 3 gives "2019 Ford Transit (Van 3)".
                list.add("${item.year} ${item.make} ${item.model} (${item.vehicleName})")
            }
            if (list.isEmpty()) {
                return@setOnClickListener
            }
            openDialog("", "", list, textView5, "", "VEHICLE")
        }
        // Both pickers stay disabled until a folder or vehicle radio listener from callFleet
        // enables the matching one.
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false
        // Restores the saved date range by comparing each enum's display value. If no value
        // matches, the default ALL is kept.
        if (sessionManager.filterDate.isNotEmpty()) {
            for (type in FleetAnalysisDateRangeType.values()) {
                if (type.value == sessionManager.filterDate) {
                    fleetAnalysisDateRangeType = type
                }
            }
        }
        // Restoring a folder selection re-parses the cached response so dasboard exists before any
        // request returns. The first folder is used when no name matches, and clearing
        // filterVehicle while setting vehicleId to "0" leaves only the folder filter active.
        if (sessionManager.filterFolder.isNotEmpty()) {
            if (sessionManager.isRadioSelected == "FOLDER") {
                val obj = JSONObject(sessionManager.fleetAnalysisResponse)
                val jsonObject = obj.getJSONObject("fleetAnalysis")
                dasboard = JsonParser.getDashBoardFromJson(jsonObject)
                var folder: FolderDashboard? = dasboard.folderList[0]
                for (i in dasboard.folderList) {
                    if (i.folderName == sessionManager.filterFolder) {
                        folder = i
                        break
                    }
                }
                folderId = folder?.folderId.toString()
                filterType = "FOLDER"
                sessionManager.filterVehicle = ""
                vehicleId = "0"
                //Create Dynamic String
                radioButtonSelectFolder.isSelected = true
                stringForDynamic = ""
                stringForDynamic += "Folder: ${sessionManager.filterFolder}" +
                        "\nDate Type: ${fleetAnalysisDateRangeType.value}"

                textView10.text = stringForDynamic
            }
        }
        // Vehicle restore matches the saved label against rebuilt labels. If none match, vehicleId
        // keeps its current value, and filterFolder is cleared with folderId set to "0".
        if (sessionManager.filterVehicle.isNotEmpty()) {
            if (sessionManager.isRadioSelected == "VEHICLE") {
                if (sessionManager.fleetAnalysisResponse!!.isNotEmpty()) {
                    val obj = JSONObject(sessionManager.fleetAnalysisResponse)
                    val jsonObject = obj.getJSONObject("fleetAnalysis")
                    dasboard = JsonParser.getDashBoardFromJson(jsonObject)
                    for (i in dasboard.vehicleList) {
                        if (("${i.year} ${i.make} ${i.model} (${i.vehicleName})") == sessionManager.filterVehicle) {
                            vehicleId = i.vehicleId.toString()
                        }
                    }
                    filterType = "VEHICLE"
                    sessionManager.filterFolder = ""
                    folderId = "0"
                    //Create Dynamic String
                    radioButtonSelectVehicle.isSelected = true
                    stringForDynamic = ""
                    stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}" +
                            "\nDate Type: ${fleetAnalysisDateRangeType.value}"

                    textView10.text = stringForDynamic
                }
            }
        }
        // A saved custom range shows the from/to inputs and refills them from the session. For any
        // other range the inputs are emptied, so the request sends empty date_from and date_to.
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }
        textView10.typeface = typeFace
        adapter = DashboardFleetAdapter(fleetAnalysisDashboard)
        // constFilter is the collapsed bar and constSort the expanded filter panel. btnFilter
        // switches to the panel and buttonClose switches back.
        constSort.visibility = View.GONE
        constFilter.visibility = View.VISIBLE
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 2)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = adapter
        btnFilter.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }
        // With the custom range visible, both dates must be filled or the request is not sent. The
        // request is then chosen by whichever radio is checked. Every branch sends
        // fleetAnalysisDateRangeType.toString() as date_type rather than its display value.
        buttonSubmit.setOnClickListener {
            if (constraintCustomRange.visibility == View.VISIBLE) {
                if (etFromDate.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (etToDate.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            }
            if (radioButtonAllAssets.isChecked) {
                gettingDashBoard(
                    folderId = "0",
                    vehicleId = "0",
                    filterType = FleetAnalysisType.ALL_VEHICLE.fleetType,
                    dateType = fleetAnalysisDateRangeType.toString(),
                    dateForm = etFromDate.text.toString(),
                    dateTo = etToDate.text.toString()
                )


            } else if (radioButtonSelectFolder.isChecked) {
                // Resolves folderId again from the saved folder name. It scans the whole list so
                // the last match wins and falls back to the first folder. The request still sends
                // vehicle_id "0" even though the vehicleId field is updated here.
                if (sessionManager.filterFolder.isNotEmpty()) {
                    var folders: FolderDashboard? = dasboard.folderList[0]
                    for (i in dasboard.folderList) {
                        if (i.folderName == sessionManager.filterFolder) {
                            folders = i
                        }
                    }
                    folderId = folders?.folderId.toString()
                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                    filterType = "FOLDER"
                }
                gettingDashBoard(
                    folderId = folderId,
                    vehicleId = "0",
                    filterType = FleetAnalysisType.FOLDER.fleetType,
                    dateType = fleetAnalysisDateRangeType.toString(),
                    dateForm = etFromDate.text.toString(),
                    dateTo = etToDate.text.toString()
                )

            } else if (radioButtonSelectVehicle.isChecked) {
                // Maps the saved vehicle label back to its id, keeping the previous vehicleId when
                // no label matches.
                if (sessionManager.filterVehicle.isNotEmpty()) {
                    for (i in dasboard.vehicleList) {
                        if (("${i.year} ${i.make} ${i.model} (${i.vehicleName})") == sessionManager.filterVehicle) vehicleId = i.vehicleId.toString()
                    }
                    filterType = "VEHICLE"
                }
                gettingDashBoard(
                    folderId = "0",
                    vehicleId = vehicleId,
                    filterType = FleetAnalysisType.VEHICLE.fleetType,
                    dateType = fleetAnalysisDateRangeType.toString(),
                    dateForm = etFromDate.text.toString(),
                    dateTo = etToDate.text.toString()
                )
            } else {
                // when no option is checked
                gettingDashBoard(
                    folderId = "0",
                    vehicleId = "",
                    filterType = FleetAnalysisType.VEHICLE.fleetType,
                    dateType = fleetAnalysisDateRangeType.toString(),
                    dateForm = etFromDate.text.toString(),
                    dateTo = etToDate.text.toString()
                )
            }

        }
        // Closing the panel undoes unsaved radio changes by re-applying the state recorded in
        // isRadioSelected. It then rebuilds the summary text.
        buttonClose.setOnClickListener {
            constSort.visibility = View.GONE
            constFilter.visibility = View.VISIBLE
            if (sessionManager.isRadioSelected == "FOLDER") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = true
                radioButtonSelectVehicle.isChecked = false
                val folder: FolderDashboard? = dasboard.folderList?.firstOrNull { it.folderName == sessionManager.filterFolder }
                // The elvis fallback keeps the current folderId when no folder carries the saved
                // name.
                folderId = folder?.folderId?.toString() ?: folderId
                vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                //Create Dynamic String
                stringForDynamic = ""
                stringForDynamic += "Folder: ${sessionManager.filterFolder}" +
                        "\nDate Type: ${fleetAnalysisDateRangeType.value}"

                textView10.text = stringForDynamic
            } else if (sessionManager.isRadioSelected == "VEHICLE") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = true
                vehicleId = dasboard.vehicleList?.firstOrNull {
                    "${it.year} ${it.make} ${it.model} (${it.vehicleName})" == sessionManager.filterVehicle
                }?.vehicleId?.toString() ?: vehicleId
                //Create Dynamic String
                stringForDynamic = ""
                stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}" +
                        "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            } else {
                radioButtonAllAssets.isChecked = true
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                //Create Dynamic String
                stringForDynamic = ""
                // The all-assets summary is one line, for example "All Vehicles/Assets, " followed
                // by the range's display value.
                stringForDynamic += "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
                textView10.text = stringForDynamic
            }
        }

        // Filled once per view creation, clearing first so a recreated view does not get duplicate
        // entries.
        val values = FleetAnalysisDateRangeType.values()
        dateRangeList.clear()
        for (i in values) {
            dateRangeList.add(i.value)
        }

        // Uses the four-argument openDialog, whose click handler treats the position as a
        // FleetAnalysisDateRangeType index.
        constraintSelectYearOfDate.setOnClickListener {
            openDialog("", "", dateRangeList, textView8)
        }

        // Each date field records itself in selectedEditText before opening the shared-calendar
        // picker, so the result lands in the right field.
        etFromDate.setOnClickListener {
            selectedEditText = etFromDate
            DatePickerDialog(
                requireContext(), dateSetListener,
                calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        etToDate.setOnClickListener {
            selectedEditText = etToDate
            DatePickerDialog(
                requireContext(), dateSetListener,
                calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Reacts only to checking, not unchecking. Clearing isRadioSelected makes later restores
        // in onResponse and buttonClose take the all-assets branch, and both ids reset to "0".
        radioButtonAllAssets.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sessionManager.isRadioSelected = ""
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
                folderId = "0"
                vehicleId = "0"
                filterType = FleetAnalysisType.ALL_VEHICLE.fleetType
            }
        }
        // Initial load uses whatever the restore steps above left in folderId, vehicleId,
        // filterType and the date fields.
        gettingDashBoard(
            folderId = folderId,
            vehicleId = vehicleId,
            filterType = filterType,
            dateType = fleetAnalysisDateRangeType.toString(),
            dateForm = etFromDate.text.toString(),
            dateTo = etToDate.text.toString()
        )
        // No code above changes radioButtonAllAssets, so this depends on its checked state in the
        // layout or on restored view state.
        if (radioButtonAllAssets.isChecked) {
            stringForDynamic = ""
            stringForDynamic += "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic
        }
        textView8.text = fleetAnalysisDateRangeType.value
        return view
    }

    /**
     * Called after each successful parse so the radios match the current lists. A radio whose list
     * is empty is made unclickable, and a radio with entries gets a listener that unchecks the
     * other two, enables its own picker and defaults the id to the first entry.
     */
    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout
    ) {
        if (!dasboard.vehicleList.isNullOrEmpty()) {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.isRadioSelected = "VEHICLE"
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    constraintSelectFolder.isClickable = false
                    constraintSelectVehicle.isClickable = true
                    constraintSelectYearOfDate.isClickable = true
                    vehicleId = dasboard.vehicleList[0]?.vehicleId.toString()
                }
            }
        } else {
            radioButtonSelectVehicle.isClickable = false
        }
        if (!dasboard.folderList.isNullOrEmpty()) {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.isRadioSelected = "FOLDER"
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    constraintSelectFolder.isClickable = true
                    constraintSelectVehicle.isClickable = false
                    constraintSelectYearOfDate.isClickable = true
                    folderId = dasboard.folderList[0]?.folderId.toString()
                    // When the vehicle list is empty, toString on the null-safe chain stores the
                    // text "null" in vehicleId.
                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                }
            }
        } else {
            radioButtonSelectFolder.isClickable = false
        }
    }

    /**
     * Formats the shared calendar with the pattern "MMM dd, yyyy" under Locale.US: a three-letter
     * English month, a zero-padded day and a four-digit year. The same text goes into the tapped
     * field and into sessionManager.fromDate or toDate, chosen by checking which field instance
     * was tapped.
     */
    private fun updateDateInView() {
        val format = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(format, Locale.US)
        selectedEditText.setText(sdf.format(calender.time))
        if (selectedEditText == etFromDate) sessionManager.fromDate =
            sdf.format(calender.time) else sessionManager.toDate = sdf.format(calender.time)
    }

    /**
     * DatePickerDialog gives the month as a zero-based index, which Calendar.MONTH expects as is.
     * The calendar is updated before updateDateInView formats it.
     */
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calender.set(Calendar.YEAR, year)
            calender.set(Calendar.MONTH, month)
            calender.set(Calendar.DAY_OF_MONTH, day)
            updateDateInView()
        }

    /**
     * Sends the request only when the network is connected and the OAuth token is valid; otherwise
     * it does nothing and shows no message. The activity indicator shown here is dismissed by
     * onResponse or onError, and the result is delivered to onRequestListener under the request id
     * "getFleetAnalysisData".
     */
    private fun gettingDashBoard(
        folderId: String = "",
        vehicleId: String = "",
        filterType: String = "",
        dateType: String,
        dateForm: String,
        dateTo: String
    ) {
        if (BaseApplication.networkUtility.isNetworkConnected) {
            if (sessionManager.isOAuthTokenValid) {
                activityIndicator.show()
                val url = sessionManager.getOAuthToken(false)
                val myParams = HashMap<String, String>()
                myParams["token"] = url
                myParams["device_id"] = sessionManager.deviceId!!
                myParams["vehicle_id"] = vehicleId
                myParams["folder_id"] = folderId
                myParams["filter_type"] = filterType
                myParams["date_type"] = dateType
                myParams["date_from"] = dateForm
                myParams["date_to"] = dateTo
                requestMaker.postRequest(
                    "getFleetAnalysisData", null,
                    myParams, null
                )
            }
        }
    }

    /**
     * Single-choice picker used for the date range. A click stores the display value in
     * sessionManager.filterDate and maps the position to
     * FleetAnalysisDateRangeType.values()[position]. CUSTOM_RANGE shows the date inputs; any other
     * range clears both inputs and both saved session dates and hides them.
     */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView
    ) {
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.my_spiner_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val tvHeadTxt = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        imgClose.setOnClickListener { dialog.dismiss() }
        tvHeadTxt.typeface = typeFace
        tvHeadTxt.text = dialogTitle
        val spinner = dialog.findViewById<ListView>(R.id.listViewSpinner)
        val adapter = PickerAdapter(requireContext(), selectedItem, itemList)
        val selectedIndex = adapter.selectedIndex
        spinner.adapter = adapter
        spinner.setSelection(selectedIndex)
        // Position indexes itemList directly because this dialog has no search filtering, so it
        // matches the enum order used to build dateRangeList.
        spinner.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            dialog.dismiss()
            txt.text = itemList[position]
            this.selectedItem = itemList[position]
            sessionManager.filterDate = this.selectedItem
            try {
                fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[position]
                if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                    constraintCustomRange.visibility = View.VISIBLE
                } else {
                    etFromDate.setText("")
                    etToDate.setText("")
                    sessionManager.toDate = ""
                    sessionManager.fromDate = ""
                    constraintCustomRange.visibility = View.GONE
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }

    /**
     * Searchable picker used for folders and vehicles. The search field is shown and the title
     * hidden. filterType decides which session field receives the chosen label, and a click
     * recomputes both folderId and vehicleId from that label.
     */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView,
        selector: String,
        filterType: String
    ) {
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.my_spiner_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val searchEditText = dialog.findViewById<EditText>(R.id.etSearch)
        val tvHeadTxt = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val rltNoRecordFound = dialog.findViewById<RelativeLayout>(R.id.rltNoRecordFound)
        val txtNoRecordFound = dialog.findViewById<TextView>(R.id.txtNoRecordFound)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val textFont = Utility.getMyriadSemiBold(requireContext())
        searchEditText.typeface = textFont
        searchEditText.visibility = View.VISIBLE
        tvHeadTxt.visibility = View.GONE
        txtNoRecordFound.typeface = textFont
        tvHeadTxt.typeface = textFont
        val spinner = dialog.findViewById<ListView>(R.id.listViewSpinner)
        val adapter = PickerAdapter(requireContext(), selectedItem, itemList)
        val selectedIndex = adapter.selectedIndex
        spinner.adapter = adapter
        spinner.setSelection(selectedIndex)
        spinner.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            dialog.dismiss()
            // With search text present, the ListView position refers to the filtered list, so the
            // same case-insensitive filter is rebuilt to recover the item. For example, with
            // North, South and East and search "th", the filtered list is North and South, and
            // position 1 means South.
            if (searchEditText.text.toString().isNotEmpty()) {
                val textSearch =
                    itemList.filter { it.lowercase().contains(searchEditText.text.toString().lowercase()) }
                val item = textSearch[position]
                txt.text = itemList[itemList.indexOf(item)]
                this.selectedItem = itemList[itemList.indexOf(item)]

                if (filterType == "FOLDER") sessionManager.filterFolder = item else if (filterType == "VEHICLE") sessionManager.filterVehicle =
                    item
                val indexOf = itemList.indexOf(item)

                // Both ids are recomputed whichever list was shown. The one with no matching entry
                // becomes the text "null" through toString on the null-safe chain.
                folderId = dasboard.folderList.find {
                    it.folderName === itemList[indexOf]
                }?.folderId.toString()


                vehicleId = dasboard.vehicleList.find {
                    itemList[indexOf] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})"
                }?.vehicleId.toString()

            } else {
                txt.text = itemList[position]
                this.selectedItem = itemList[position]
                if (filterType == "FOLDER") sessionManager.filterFolder =
                    this.selectedItem else if (filterType == "VEHICLE") sessionManager.filterVehicle =
                    this.selectedItem

                folderId = dasboard.folderList.find {
                    it.folderName === itemList[position]
                }?.folderId.toString()


                vehicleId = dasboard.vehicleList.find {
                    itemList[position] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})"
                }?.vehicleId.toString()
            }
            try {
                // Runs only when a non-empty selector is passed, and then reuses the list position
                // as a date-range index.
                if (selector.isNotEmpty()) {
                    fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[position]
                    if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                        constraintCustomRange.visibility = View.VISIBLE
                    } else {
                        etFromDate.setText("")
                        etToDate.setText("")
                        constraintCustomRange.visibility = View.GONE
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }


        }
        // The watcher receives the adapter, the full unfiltered list and the no-record layout.
        searchEditText.addTextChangedListener(FleetFragDropDownSearchWatcher(adapter, itemList, rltNoRecordFound))
        // The first tap on close clears a non-empty search; a tap with an empty search dismisses
        // the dialog.
        imgClose.setOnClickListener {

            if (TextUtils.isEmpty(searchEditText.text.toString())) dialog.dismiss() else searchEditText.text.clear()
        }
        dialog.show()
    }

    /**
     * Expects status_code, title and message. If any is missing, getInt or getString throws
     * JSONException, which dismisses the indicator and leaves the screen unchanged. Only status
     * 200 caches the raw result for later restoration, rebuilds dasboard, shows "currencySymbol
     * totalCost" and refills the grid.
     */
    private fun parseFleetAnalysisData(result: String) {
        try {
            val obj = JSONObject(result)
            val status_code = obj.getInt("status_code")
            val title = obj.getString("title")
            val message = obj.getString("message")

            if (status_code == 200) {
                sessionManager.fleetAnalysisResponse = result
                val jsonObject = obj.getJSONObject("fleetAnalysis")
                dasboard = JsonParser.getDashBoardFromJson(jsonObject)
                txtPrize.text = "${dasboard.currencySymbol} ${dasboard.totalCost}"
                fleetAnalysisDashboard.clear()
                for (i in dasboard.fleetAnalysisSections) {
                    fleetAnalysisDashboard.add(i)
                }
                adapter.notifyDataSetChanged()
                // With no saved folder, the first folder becomes the default and is persisted, so
                // later restores and submits have a name to match.
                if (TextUtils.isEmpty(sessionManager.filterFolder)) {
                    folderId = dasboard.folderList?.firstOrNull()?.folderId.toString()
                    textView3.text = dasboard.folderList?.firstOrNull()?.folderName
                    sessionManager.filterFolder = dasboard.folderList?.firstOrNull()?.folderName
                }
                // With no saved vehicle, the first vehicle's label is built and persisted. When
                // the list is empty, each null-safe part renders as "null", which onResponse then
                // detects and clears.
                if (TextUtils.isEmpty(sessionManager.filterVehicle)) {
                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                    val vehicleName =
                        "${dasboard.vehicleList?.firstOrNull()?.year} ${dasboard.vehicleList?.firstOrNull()?.make} ${dasboard.vehicleList?.firstOrNull()?.model} (${dasboard.vehicleList?.firstOrNull()?.vehicleName})"

                    textView5.text = vehicleName
                    sessionManager.filterVehicle = vehicleName
                }
            }
        } catch (e: JSONException) {
            activityIndicator.dismiss()
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
    }


    /**
     * Response handling for every request routed to this fragment while it is registered. Only
     * "getFleetAnalysisData" triggers parsing and callFleet.
     */
    var onRequestListener: OnRequestListener = object : OnRequestListener {
        override fun onPreRequest(requestId: String) {}
        override fun onResponse(requestId: String, result: String, extra: Map<String, Any>?) {
            activityIndicator.dismiss()
            if (requestId.equals("getFleetAnalysisData", ignoreCase = true)) {
                parseFleetAnalysisData(result)
                // Stops here when no response has ever been parsed successfully, because
                // everything below reads dasboard.
                if (!this@FleetFrag::dasboard.isInitialized) return
                callFleet(
                    radioButtonSelectVehicle,
                    radioButtonAllAssets,
                    radioButtonSelectFolder,
                    constraintSelectFolder,
                    constraintSelectVehicle,
                    constraintSelectYearOfDate
                )
                // Shows the saved date range and resyncs fleetAnalysisDateRangeType to it, since
                // the dialogs may have changed the session value.
                if (sessionManager.filterDate.isNotEmpty()) {
                    textView8.text = sessionManager.filterDate
                    for (type in FleetAnalysisDateRangeType.values()) {
                        if (type.value == sessionManager.filterDate) {
                            fleetAnalysisDateRangeType = type
                        }
                    }
                }

            }
            // These label refreshes run for any request id, not only the fleet analysis one.
            if (sessionManager.filterFolder.isNotEmpty()) {
                textView3.text = sessionManager.filterFolder
            }
            if (sessionManager.filterVehicle.isNotEmpty()) {
                textView5.text = sessionManager.filterVehicle
                // A label containing "null" comes from the empty-list case in
                // parseFleetAnalysisData, so it is blanked in both the view and the session.
                if (sessionManager.filterVehicle.contains("null")) {
                    textView5.text = ""
                    sessionManager.filterVehicle = ""
                }
            }
            // Re-applies the radio state from isRadioSelected. The folder branch resets both ids
            // to the first entries instead of the saved name's ids.
            if (sessionManager.isRadioSelected == "FOLDER") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = true
                radioButtonSelectVehicle.isChecked = false
                folderId = dasboard.folderList?.firstOrNull()?.folderId.toString()
                vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                //Create Dynamic String
                stringForDynamic = ""
                stringForDynamic += "Folder: ${sessionManager.filterFolder}" +
                        "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            } else if (sessionManager.isRadioSelected == "VEHICLE") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = true
                vehicleId = dasboard.vehicleList[0]?.vehicleId.toString()
                //Create Dynamic String
                stringForDynamic = ""
                stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}" +
                        "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            } else {
                radioButtonAllAssets.isChecked = true
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                //Create Dynamic String
                stringForDynamic = ""
                stringForDynamic += "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
                textView10.text = stringForDynamic
            }
        }

        // Only dismisses the indicator, so the screen keeps its previous data.
        override fun onError(requestId: String, e: Exception, extra: Map<String, Any>?) {
            activityIndicator.dismiss()
        }
    }

    /**
     * The listener is registered from onResume until onStop, so responses are handled only while
     * the fragment is started.
     */
    override fun onResume() {
        super.onResume()
        requestMaker.setRequestListener(onRequestListener)
    }

    override fun onStop() {
        super.onStop()
        requestMaker.removeRequestListener(onRequestListener)
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
