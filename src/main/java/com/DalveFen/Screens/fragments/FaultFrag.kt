/*
 * Lists a fleet's fault codes and lets the user filter them by all assets, one folder or one
 * vehicle, together with a date range, then posts that filter to the server and shows the reply.
 * The filter choices are kept in SessionManager: the radio selection, folder name, vehicle label,
 * date type and from/to dates. onCreateView rebuilds the UI from those values, turning saved names
 * back into folderId and vehicleId by matching them against the Dashboard parsed from the cached
 * fleet analysis response. onResume registers onRequestListener and sends a getFaultCodes request,
 * and onStop unregisters it. Replies are routed by request id to parsers that refill
 * faultDashBoardList and the rendered hiddenOrShowList, and showFaultCodeDialog can post a
 * hide/unhide request whose reply refreshes the same lists.
 */
package com.DalveFen.Screens.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.WorkOrderDetail
import com.DalveFen.Screens.adapters.DashboardFaultFragAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FaultCode
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlin.properties.Delegates

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every view field is lateinit and set in onCreateView, so onResume, the listener and the dialogs
 * all depend on onCreateView having run first.
 */
class FaultFrag : Fragment() {

    /**
     * Built in onCreateView over hiddenOrShowList, so every code path that rebuilds that list
     * calls notifyDataSetChanged on this adapter afterwards.
     */
    lateinit var adapter: DashboardFaultFragAdapter
    /**
     * When checked, hidden fault codes are listed too; the parsers read it to choose the filter,
     * and showFaultCodeDialog reads it through checKBox.
     */
    lateinit var checkBox: CheckBox

    /**
     * Full result of the latest successful reply, hidden codes included; it is never rendered
     * directly, only copied or filtered into hiddenOrShowList.
     */
    val faultDashBoardList: MutableList<FaultCode> = mutableListOf()
    /**
     * Rows handed to the adapter: all of faultDashBoardList while checkBox is checked, otherwise
     * only entries whose isHidden is false. Being a val, it is cleared and refilled in place
     * rather than reassigned.
     */
    val hiddenOrShowList: MutableList<FaultCode> = mutableListOf()

    private lateinit var sessionManager: SessionManager
    private lateinit var typeFace: Typeface
    private lateinit var requestMaker: RequestMaker
    private lateinit var activityIndicator: ActivityIndicator
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonDate: TextView
    private lateinit var textView3: TextView
    private lateinit var textView8: TextView
    private lateinit var textView10: TextView
    private lateinit var textView5: TextView
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    /**
     * Display values of every FleetAnalysisDateRangeType in enum declaration order; the date
     * dialog maps a tapped position back through values()[position], so this order must match the
     * enum.
     */
    private val dateRangeList: MutableList<String> = mutableListOf()
    private lateinit var constraintCustomRange: ConstraintLayout
    /**
     * Sent as folder_id; "0" is used when the request is not folder based, and the real id is
     * found by matching a saved folder name against dasboard.folderList.
     */
    private var folderId: String = ""
    /**
     * Sent as vehicle_id; "0" when the request is not vehicle based, otherwise found by matching
     * the saved "year make model (vehicleName)" label against dasboard.vehicleList.
     */
    private var vehicleId: String = ""
    private var filterType: String? = null
    private lateinit var editTextSearch: EditText
    /**
     * Starts at ALL and is replaced whenever sessionManager.filterDate equals an enum value;
     * toString() of this is what goes out as date_type, while value is the label the user sees.
     */
    private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL

    private var selectedItem: String? = null
    /**
     * Parsed once in onCreateView; its folderList and vehicleList feed both the picker dialogs and
     * every name-to-id lookup in this class.
     */
    private lateinit var dasboard: Dashboard
    /**
     * One Calendar shared by both date pickers, so each picker opens on the last date picked in
     * either field rather than on today.
     */
    private val calender = Calendar.getInstance()
    /**
     * Summary text for textView10; every writer resets it to "" before rebuilding, e.g. "Folder:
     * North\nDate Type: " followed by the date type label.
     */
    private var stringForDynamic: String = ""
    /**
     * Set by the from/to click handlers just before a picker opens; updateDateInView uses it to
     * decide which field and which session value receive the date.
     */
    private lateinit var selectedEditText: EditText
    /**
     * Delegates.notNull throws if this is read before it is assigned; it is assigned only when the
     * date type box is tapped.
     */
    private var isDatePicker by Delegates.notNull<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The picker reports a zero-based month, the same scale as Calendar.MONTH, so the value is
     * stored unchanged before the view is refreshed.
     */
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        calender.set(Calendar.YEAR, year)
        calender.set(Calendar.MONTH, month)
        calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        updateDateInView()
    }

    /**
     * Formats calender with a fixed US locale, so month index 2 and day 5 become "Mar 05, "
     * followed by the year. The same text goes into the field and into sessionManager.fromDate or
     * toDate, which onCreateView restores and the requests send as date_from and date_to.
     */
    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val format = sdf.format(calender.time)
        selectedEditText.setText(format)
        // Reference comparison: any field other than etFromDate is treated as the to-date field.
        if (selectedEditText == etFromDate) {
            sessionManager.fromDate = format
        } else {
            sessionManager.toDate = format
        }
    }

    /**
     * Binds views, parses the cached dashboard, restores the saved filter and wires listeners; no
     * request is sent here, because the first fetch happens in onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fault_frag, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        typeFace = Utility.getMyriadSemiBold(requireContext())


        sessionManager = SessionManager.getInstance()

        val fleetAnalysisResponse = sessionManager.fleetAnalysisResponse
        // JSONObject throws JSONException on text that is not valid JSON, and getJSONObject throws
        // if "fleetAnalysis" is absent; neither is caught here, so the cached response must exist
        // before this fragment is created.
        val jsonObject = JSONObject(fleetAnalysisResponse)
        dasboard = JsonParser.getDashBoardFromJson(jsonObject.getJSONObject("fleetAnalysis"))


        radioButtonAllAssets = view.findViewById(R.id.radioButtonAllAssets)
        radioButtonSelectFolder = view.findViewById(R.id.radioButtonSelectFoder)
        radioButtonSelectVehicle = view.findViewById(R.id.radioButtonSelectVehicle)
        radioButtonDate = view.findViewById(R.id.radioButtonDate)
        constraintSelectFolder = view.findViewById(R.id.constraintSelectFolder)
        constraintSelectVehicle = view.findViewById(R.id.constraintSelectVehicle)
        constraintSelectYearOfDate = view.findViewById(R.id.constraintSelectYearOfDate)
        constraintCustomRange = view.findViewById(R.id.constraintCustomRange)
        etFromDate = view.findViewById(R.id.etFromDate)
        etToDate = view.findViewById(R.id.etToDate)
        textView3 = view.findViewById(R.id.textView3)
        textView5 = view.findViewById(R.id.textView5)
        textView8 = view.findViewById(R.id.textView8)
        textView10 = view.findViewById(R.id.textView10)

        textView10.setTypeface(typeFace)

        val constSort = view.findViewById<ConstraintLayout>(R.id.constSort)
        val constFilter = view.findViewById<ConstraintLayout>(R.id.constFilter)

        val buttonFilter = view.findViewById<Button>(R.id.buttonFilter)
        val buttonClose = view.findViewById<Button>(R.id.buttonClose)
        val buttonSubmit = view.findViewById<Button>(R.id.buttonSubmit)

        // Non-focusable date fields make a tap reach the click listeners below, which open a
        // DatePickerDialog instead of the keyboard.
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false
        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false

        // for select by folder
        constraintSelectFolder.setOnClickListener {
            // The dialog shows folder names only; the pick is later turned back into an id by
            // comparing names, and an empty folder list opens no dialog at all.
            val selectToFolderList = mutableListOf<String>()
            val folderList = dasboard.folderList
            for (kk in folderList) {
                selectToFolderList.add(kk.folderName)
            }
            if (selectToFolderList.isEmpty()) return@setOnClickListener
            openDialog("", "", selectToFolderList, textView3, "", "FOLDER")
        }

        constraintSelectVehicle.setOnClickListener {
            val selectToVehicleList = mutableListOf<String>()
            val vehicleList = dasboard.vehicleList
            for (kk in vehicleList) {
                val year = kk.year
                val make = kk.make
                val model = kk.model
                val vehicleNamr = kk.vehicleName
                // This label format is rebuilt character for character wherever a vehicle id is
                // looked up, so the formats must stay identical: year 2019, make A, model B and
                // name T7 give "2019 A B (T7)".
                selectToVehicleList.add("$year $make $model ($vehicleNamr)")
            }
            if (selectToVehicleList.isEmpty()) return@setOnClickListener
            openDialog("", "", selectToVehicleList, textView5, "", "VEHICLE")
        }

        // Fills dateRangeList in enum order, which is the order the date dialog's position mapping
        // relies on.
        val dateRange = FleetAnalysisDateRangeType.values()
        dateRangeList.clear()
        dateRange.forEach {
            dateRangeList.add(it.value)
        }
        // The date box uses the four-argument openDialog, which also stores the pick in
        // sessionManager.filterDate and resets the custom range fields when needed.
        constraintSelectYearOfDate.setOnClickListener {
            isDatePicker = true
            openDialog("", "", dateRangeList, textView8)
        }
        // setOnClickListener makes a view clickable, so these lines must come after the listeners
        // above to take effect; the radio listeners later re-enable whichever box matches the
        // checked button.
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false
        // The filter panel and the sort panel swap places: buttonFilter shows the sort panel, and
        // buttonClose switches back.
        constSort.visibility = View.GONE
        constFilter.visibility = View.VISIBLE


        buttonFilter.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }

        // Restores the date label and enum from the session; if the saved text matches no enum
        // value, the label still shows it but the enum stays ALL.
        val filterDate = sessionManager.filterDate
        if (filterDate.isNotEmpty()) {
            textView8.text = sessionManager.filterDate
            FleetAnalysisDateRangeType.values().forEach {
                val filterDate = sessionManager.filterDate
                if (it.value == filterDate) {
                    fleetAnalysisDateRangeType = it
                }
            }

        }
        val filterFolder = sessionManager.filterFolder

        // Runs only when the saved selection is FOLDER. It clears the saved vehicle and sets
        // vehicleId to "0" so only the folder filter stays active, and if no folder name matches,
        // folderId keeps its current value.
        if (filterFolder.isNotEmpty()) {
            if (sessionManager.isRadioSelected() == "FOLDER") {
                textView3.text = sessionManager.filterFolder
                for (ddd in dasboard.folderList) {
                    val folderName = ddd.folderName
                    val filterFolder1 = sessionManager.filterFolder
                    if (folderName == filterFolder1) {
                        folderId = ddd.folderId.toString()
                        break
                    }
                }
                sessionManager.filterVehicle = ""
                vehicleId = "0"
                stringForDynamic = ""
                stringForDynamic += "Folder: ${sessionManager.filterFolder}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic

            }
        }
        val filterVehicle = sessionManager.filterVehicle
        // Mirrors the folder block for vehicles; the two blocks need different saved selections,
        // so at most one of them runs on each creation.
        if (filterVehicle.isNotEmpty()) {
            if (sessionManager.isRadioSelected() == "VEHICLE") {
                textView5.text = sessionManager.filterVehicle
                for (kk in dasboard.vehicleList) {
                    val year = kk.year
                    val makeName = kk.make
                    val models = kk.model
                    val vehicleNamr = kk.vehicleName
                    val fullVehicleName = "$year $makeName $models ($vehicleNamr)"
                    val filterVehicle = sessionManager.filterVehicle
                    if (fullVehicleName == filterVehicle) {
                        vehicleId = kk.vehicleId.toString()
                        break
                    }
                }
                sessionManager.filterFolder = ""
                folderId = "0"
                stringForDynamic = ""
                stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic

            }
        }

        // Saved from/to dates are shown only when the saved date type is the custom range;
        // otherwise both fields are emptied so old dates are not sent with a preset range.
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }

        // submit button
        buttonSubmit.setOnClickListener {
            // While the custom range panel is visible, both dates must be filled; either one empty
            // shows a toast and sends nothing.
            if (constraintCustomRange.visibility == View.VISIBLE) {
                if (etFromDate.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                } else if (etToDate.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            }

            when {
                radioButtonAllAssets.isChecked -> {
                    gettingFaultCodeDashboard(
                        "0",
                        "0",
                        FleetAnalysisType.ALL_VEHICLE.fleetType,
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }

                radioButtonSelectFolder.isChecked -> {
                    gettingFaultCodeDashboard(
                        folderId,
                        "0",
                        FleetAnalysisType.FOLDER.fleetType,
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }

                radioButtonSelectVehicle.isChecked -> {
                    gettingFaultCodeDashboard(
                        "0",
                        vehicleId,
                        FleetAnalysisType.VEHICLE.fleetType,
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }

                else -> {
                    gettingFaultCodeDashboard(
                        "0",
                        "",
                        FleetAnalysisType.VEHICLE.fleetType,
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }
            }
        }

        // Closing the sort panel resets the radios, ids and summary from the saved session state
        // instead of keeping what was tapped but not submitted.
        buttonClose.setOnClickListener {

            constSort.visibility = View.GONE
            constFilter.visibility = View.VISIBLE

            val check = sessionManager.isRadioSelected()
            if (check == "FOLDER") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = true
                radioButtonSelectVehicle.isChecked = false
                // The elvis fallbacks keep the current ids when no saved name matches; the folder
                // case also points vehicleId at the first vehicle, when there is one.
                folderId = dasboard.folderList.firstOrNull { it.folderName == sessionManager.filterFolder }?.folderId?.toString() ?: folderId
                vehicleId = dasboard.vehicleList.firstOrNull()?.vehicleId?.toString() ?: vehicleId
                stringForDynamic = ""
                stringForDynamic += "Folder: ${sessionManager.filterFolder}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            } else if (check == "VEHICLE") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = true
                // The vehicle id is found by rebuilding each vehicle's full label and comparing it
                // with the saved filterVehicle.
                vehicleId = dasboard.vehicleList.firstOrNull {
                    "${it.year} ${it.make} ${it.model} (${it.vehicleName})" == sessionManager.filterVehicle
                }?.vehicleId?.toString() ?: vehicleId
                stringForDynamic = ""
                stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            } else {
                radioButtonAllAssets.isChecked = true
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                stringForDynamic = ""
                // The all-assets summary uses a single line, "All Vehicles/Assets, " plus the date
                // label, unlike the two-line folder and vehicle forms.
                stringForDynamic = "$stringForDynamic" + "All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic

            }
        }


        // ********************************************************************************************************************
        // ******************************************************** Fault Code ***********************************************
        // ********************************************************************************************************************
        checkBox = view.findViewById(R.id.checkBox)
        editTextSearch = view.findViewById(R.id.editTextSearch)
        val imgClearEditText = view.findViewById<ImageView>(R.id.imgClearEditText)

        val typeface = Utility.getMyriadProRegular(context)
        Utility.getMyriadSemiBold(context)
        sessionManager = SessionManager.getInstance()
        // activityIndicator and requestMaker must be ready before onResume, which registers the
        // listener and sends the first request.
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()
        checkBox.typeface = typeface
        editTextSearch.setTypeface(typeface)



        // Each radio saves its selection with setRadioSelected and unchecks the other two by hand.
        // Unchecking fires their listeners with isChecked false, which do nothing. callFleet
        // replaces the folder and vehicle listeners after each getFaultCodes reply.
        radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sessionManager.setRadioSelected("VEHICLE")
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = true
                constraintSelectYearOfDate.isClickable = true
            }
        }
        // Choosing all assets saves "" as the selection and resets both ids to "0", so a later
        // switch to folder or vehicle must resolve its id again.
        radioButtonAllAssets.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sessionManager.setRadioSelected("")
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
                folderId = "0"
                vehicleId = "0"
            }
        }
        radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sessionManager.setRadioSelected("FOLDER")
                radioButtonAllAssets.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = true
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
            }
        }
        // A vertical list with a fixed size; the adapter receives hiddenOrShowList and this
        // fragment.
        val mLayoutManager = LinearLayoutManager(requireContext())
        mLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = mLayoutManager
        adapter = DashboardFaultFragAdapter(hiddenOrShowList, this)
        recyclerView.adapter = adapter

        // The clear icon empties the search box and hides itself; FaultFragSearchWatcher receives
        // the same icon and this fragment.
        imgClearEditText.setOnClickListener {
            editTextSearch.setText("")
            imgClearEditText.visibility = View.GONE
        }

        editTextSearch.addTextChangedListener(FaultFragSearchWatcher(imgClearEditText, this))




        // Toggling only refilters the data already loaded and sends no request: with 5 codes of
        // which 2 are hidden, checked shows 5 rows and unchecked shows 3.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                hiddenOrShowList.clear()
                hiddenOrShowList.addAll(faultDashBoardList)
                adapter.notifyDataSetChanged()
            } else {
                hiddenOrShowList.clear()
                val filter = faultDashBoardList.filter { !it.isHidden }
                hiddenOrShowList.addAll(filter)
                adapter.notifyDataSetChanged()
            }
        }

        // Both date fields share calender and dateSetListener; selectedEditText is set first so
        // the listener knows which field to fill.
        etFromDate.setOnClickListener {
            selectedEditText = etFromDate
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        etToDate.setOnClickListener {
            selectedEditText = etToDate
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            ).show()
        }


        // Changing a radio's state here runs the listeners registered above, which save the
        // selection again and set which boxes are clickable. In the all-assets case they also
        // reset both ids to "0".
        if (sessionManager.isRadioSelected() == "FOLDER") {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = true
            radioButtonSelectVehicle.isChecked = false
        } else if (sessionManager.isRadioSelected() == "VEHICLE") {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = true
        } else {
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
        }
        // Only the all-assets summary is written here, because the folder and vehicle summaries
        // were already set in the restore blocks.
        if (radioButtonAllAssets.isChecked) {
            stringForDynamic = ""
            stringForDynamic = "$stringForDynamic" + "All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
            textView10.text = stringForDynamic

        }

        // Overwrites the label set from filterDate with the enum's value, so a saved text that
        // matches no enum value ends up showing ALL's label.
        textView8.text = fleetAnalysisDateRangeType.value

        return view
    }

    /**
     * The listener is registered before the request is sent so the reply can be delivered. The
     * request mirrors buttonSubmit and is chosen by the radio state that onCreateView restored.
     */
    override fun onResume() {
        super.onResume()
        requestMaker.setRequestListener(onRequestListener)

        if (radioButtonAllAssets.isChecked) {
            gettingFaultCodeDashboard(
                "0",
                "0",
                FleetAnalysisType.ALL_VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectFolder.isChecked) {
            gettingFaultCodeDashboard(
                folderId,
                "0",
                FleetAnalysisType.FOLDER.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectVehicle.isChecked) {
            gettingFaultCodeDashboard(
                "0",
                vehicleId,
                FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else {
            gettingFaultCodeDashboard(
                "0",
                "",
                FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        }
    }

    /**
     * Pairs with onResume, so this fragment handles replies only while it is between onResume and
     * onStop.
     */
    override fun onStop() {
        super.onStop()
        requestMaker.removeRequestListener(onRequestListener)

    }

    /**
     * Sends nothing, and shows neither the indicator nor a message, when offline or when the token
     * is not valid. Otherwise it posts "getFaultCodes", and onRequestListener takes the reply;
     * dateForm is the value sent as date_from.
     */
    private fun gettingFaultCodeDashboard(
        folderId: String,
        vehicleId: String,
        filterType: String,
        dateType: String,
        dateForm: String,
        dateTo: String
    ) {
        if (BaseApplication.networkUtility.isNetworkConnected) {
            if (!sessionManager.isOAuthTokenValid) {
                return
            }
            val oAuthToken = sessionManager.getOAuthToken(false)
            val deviceId = sessionManager.deviceId
            val params: MutableMap<String, String> = HashMap()
            params["token"] = oAuthToken
            params["device_id"] = deviceId
            params["vehicle_id"] = vehicleId
            params["folder_id"] = folderId
            params["filter_type"] = filterType
            params["date_type"] = dateType
            params["date_from"] = dateForm
            params["date_to"] = dateTo

            // Shown just before the post; onResponse and onError both dismiss it.
            activityIndicator.show()

            requestMaker.postRequest(
                "getFaultCodes",
                null,
                params,
                null
            )
        }
    }

    /**
     * isShowDashBoard is "0" or "1" from showFaultCodeDialog. The saved folder name, vehicle label
     * and date type are turned back into folderId, vehicleId and the enum before the request is
     * built. Those loops have no break, so the last match wins. Unlike gettingFaultCodeDashboard,
     * this checks only the token and not the network.
     */
    fun hideUnHideFaultDashboard(faultCodeId: String, isShowDashBoard: String) {
        val filterFolder = sessionManager.filterFolder
         if(filterFolder.isNotEmpty()) {
             for (xx in dasboard.folderList) {
                 val folderName = xx.folderName
                 if (folderName == sessionManager.filterFolder) {
                     folderId = xx.folderId.toString()
                 }
             }
             filterType = "FOLDER"
         }
        val filterVehicle = sessionManager.filterVehicle
        if(filterVehicle.isNotEmpty()) {
            for(k in dasboard.vehicleList){
                val year = k.year
                val makeName = k.make
                val models = k.model
                val vehicleNamr = k.vehicleName
                val fullVehicleName = "$year $makeName $models ($vehicleNamr)"
                val filterVehicle1 = sessionManager.filterVehicle
                if (fullVehicleName == filterVehicle1) {
                    vehicleId = k.vehicleId.toString()
                }

            }

            filterType = "VEHICLE"
        }
        val filterDate = sessionManager.filterDate
        if(filterDate.isNotEmpty()) {
            FleetAnalysisDateRangeType.values().forEach {
                val filterDate1 = sessionManager.filterDate
                if (it.value == filterDate1) {
                    fleetAnalysisDateRangeType = it
                }
            }
        }
        if (!sessionManager.isOAuthTokenValid) {
            return
        }
        val oAuthToken = sessionManager.getOAuthToken(false)
        val params: MutableMap<String, String> = HashMap()

        params["device_id"] = sessionManager.deviceId
        params["token"] = oAuthToken
        params["fault_code_id"] = faultCodeId
        params["isShowOnDashboard"] = isShowDashBoard
        params["vehicle_id"] = vehicleId
        params["folder_id"] = folderId
        // filter_type follows the radios: all assets or vehicle when either is checked, and FOLDER
        // for every other state, including none checked.
        when {
            radioButtonAllAssets.isChecked -> {
                params["filter_type"] = FleetAnalysisType.ALL_VEHICLE.fleetType
            }
            radioButtonSelectVehicle.isChecked -> {
                params["filter_type"] = FleetAnalysisType.VEHICLE.fleetType
            }
            else -> {
                params["filter_type"] = FleetAnalysisType.FOLDER.fleetType
            }
        }
        // The current filter is sent with the hide request, so the reply can carry a list that
        // parseHideUnHideFaultCode loads in place of the current one.
        params["date_type"] = fleetAnalysisDateRangeType.toString()
        params["date_from"] = etFromDate.text.toString()
        params["date_to"] = etToDate.text.toString()
        activityIndicator.show()
        requestMaker.postRequest(
            "hideUnhideDashboardFaultCodes",
            null,
            params,
            null
        )
    }


    /**
     * Dismisses the indicator on every response and error, then routes by request id without
     * regard to case; ids it does not know are ignored.
     */
    var onRequestListener: OnRequestListener = object : OnRequestListener {
        override fun onPreRequest(requestId: String) {}
        override fun onResponse(
            requestId: String,
            result: String,
            extra: Map<String, Any>
        ) {
            activityIndicator.dismiss()

            if (requestId.equals("getFaultCodes", ignoreCase = true)) {
                // The list is parsed first; callFleet then swaps the radio listeners based on
                // which of dasboard's lists have entries.
                parseFaultCodesDashboard(result)
                callFleet(radioButtonSelectVehicle, radioButtonAllAssets, radioButtonSelectFolder, constraintSelectFolder, constraintSelectVehicle, constraintSelectYearOfDate)
                if (sessionManager.filterDate.isNotEmpty()) {
                    textView8.text = sessionManager.filterDate
                    FleetAnalysisDateRangeType.values().forEach {
                        if (it.value == sessionManager.filterDate) {
                            fleetAnalysisDateRangeType = it
                        }
                    }
                }
                // With no saved folder, the folder box and folderId default to the first folder in
                // the dashboard.
                if(TextUtils.isEmpty(sessionManager.filterFolder)){
                    folderId = dasboard.folderList?.firstOrNull()?.folderId.toString()
                    textView3.text = dasboard.folderList?.firstOrNull()?.folderName
                }
                // With no saved vehicle, vehicleId and the vehicle box default to the first
                // vehicle, using the same label format as the pickers.
                if(TextUtils.isEmpty(sessionManager.filterVehicle)) {
                     vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                    val dasboard1 = dasboard.vehicleList?.firstOrNull()
                    val year = dasboard1?.year
                    val makeName = dasboard1?.make
                    val models = dasboard1?.model
                    val vehicleNamr = dasboard1?.vehicleName
                    val fullVehicleName = "$year $makeName $models ($vehicleNamr)"
                    textView5.text = fullVehicleName

                }
                if (sessionManager.filterFolder.isNotEmpty()) {
                    textView3.text = sessionManager.filterFolder
                }
                if (sessionManager.filterVehicle.isNotEmpty()) {
                    textView5.text = sessionManager.filterVehicle
                }

                // Re-syncs the radios and summary with the saved selection, the same way
                // buttonClose does; changing a radio's state here runs the listeners callFleet
                // just installed.
                if (sessionManager.isRadioSelected() == "FOLDER") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = true
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic += "Folder: ${sessionManager.filterFolder}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                } else if (sessionManager.isRadioSelected() == "VEHICLE") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = true
                    stringForDynamic = ""
                    stringForDynamic += "Vehicle: ${sessionManager.filterVehicle}\nDate Type: ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                } else {
                    radioButtonAllAssets.isChecked = true
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic = "$stringForDynamic" + "All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                }
            } else if (requestId.equals("hideUnhideDashboardFaultCodes", ignoreCase = true)) {
                parseHideUnHideFaultCode(result)
            }
        }

        override fun onError(requestId: String, exception: Exception, extra: Map<String, Any>) {
            activityIndicator.dismiss()
        }
    }





    /**
     * For each of the vehicle and folder radios: if the dashboard has entries, its listener is
     * replaced by one that also defaults the matching id to the first entry; if not, that radio is
     * made unclickable. Because setOnCheckedChangeListener replaces the previous listener, calling
     * this after every reply leaves one listener per radio.
     */
    private fun callFleet(radioButtonSelectVehicle: RadioButton, radioButtonAllAssets: RadioButton, radioButtonSelectFolder: RadioButton, constraintSelectFolder: ConstraintLayout, constraintSelectVehicle: ConstraintLayout, constraintSelectYearOfDate: ConstraintLayout) {
        if (dasboard.vehicleList != null && dasboard.vehicleList.isNotEmpty()) {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("VEHICLE")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    constraintSelectFolder.isClickable = false
                    constraintSelectVehicle.isClickable = true
                    constraintSelectYearOfDate.isClickable = true
                    vehicleId = dasboard.vehicleList[0].vehicleId.toString()
                }
            }
        } else {
            radioButtonSelectVehicle.isClickable = false
        }
        if (dasboard.folderList != null && dasboard.folderList.isNotEmpty()) {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    constraintSelectFolder.isClickable = true
                    constraintSelectVehicle.isClickable = false
                    constraintSelectYearOfDate.isClickable = true
                    folderId = dasboard.folderList[0].folderId.toString()
                    // Choosing a folder also points vehicleId at the first vehicle, or keeps the
                    // current id when there are no vehicles.
                    vehicleId = dasboard.vehicleList.firstOrNull()?.vehicleId?.toString() ?: vehicleId
                }
            }
        } else {
            radioButtonSelectFolder.isClickable = false
        }

    }

    /**
     * On status_code 200 the reply's fault codes replace faultDashBoardList and the rows are
     * refiltered by checkBox. Title and message are read with getString, so a reply missing either
     * goes to the catch even when its status is 200, and any other status leaves the list as it
     * was.
     */
    fun parseHideUnHideFaultCode(result: String) {
        try {
            val json = JSONObject(result)
            val responseCode = json.getInt("status_code")
            val responseTitle = json.getString("title")
            val responseMessage = json.getString("message")
            if (responseCode == 200) {
                faultDashBoardList.clear()
                JsonParser.getFaultCodes(json, faultDashBoardList)
                if (checkBox.isChecked) {
                    hiddenOrShowList.clear()
                    hiddenOrShowList.addAll(faultDashBoardList)
                    adapter.notifyDataSetChanged()
                } else {
                    hiddenOrShowList.clear()
                    val filter = faultDashBoardList.filter { !it.isHidden }
                    hiddenOrShowList.addAll(filter)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Date type picker with no search box. A tap writes the label and sessionManager.filterDate,
     * then maps the tapped position to the enum through values()[position], which depends on
     * itemList being in enum order.
     */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView
    ) {
        // Not cancelable, so only the close icon or a pick dismisses it.
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.my_spiner_dialog_layout)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setCancelable(false)
        val txtSpinnerTitle = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val spinnerClose = dialog.findViewById<ImageView>(R.id.imgClose)
        spinnerClose.setOnClickListener { dialog.dismiss() }
        txtSpinnerTitle.setTypeface(typeFace)
        txtSpinnerTitle.text = dialogTitle
        val listViewSpinner = dialog.findViewById<ListView>(R.id.listViewSpinner)

        // The adapter's selectedIndex, computed from the empty selectedItem passed by the caller,
        // decides where the list is first scrolled.
        val adapter = PickerAdapter(requireContext(), selectedItem, itemList) //custom adapter
        val selectedIndex: Int = adapter.selectedIndex
        listViewSpinner.adapter = adapter
        listViewSpinner.setSelection(selectedIndex)
        listViewSpinner.onItemClickListener =
            OnItemClickListener { parent, view, position, id ->
                dialog.dismiss()
                txt.text = itemList[position]
                sessionManager.filterDate = itemList[position]
                this@FaultFrag.selectedItem = itemList[position]


                // Catching Throwable means a position outside the enum only prints a stack trace
                // and leaves the previous date type in place.
                try {
                    fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[position]
                    if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                        constraintCustomRange.visibility = View.VISIBLE
                    } else {
                        // Any preset date type clears the custom dates both in the fields and in
                        // the session, so they are not restored or sent later.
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
     * Folder and vehicle picker with a search box; FaultFragDropDownSearchWatcher receives the
     * adapter, the full itemList and the no-record view. filterType tells which session value the
     * pick is saved to.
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
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setCancelable(false)
        val editTextSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val txtSpinnerTitle = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val txtNoRecordFound = dialog.findViewById<TextView>(R.id.txtNoRecordFound)
        val rltNoRecordFound = dialog.findViewById<RelativeLayout>(R.id.rltNoRecordFound)
        val spinnerClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())
        editTextSearch.typeface = myriadSemiBold
        editTextSearch.visibility = View.VISIBLE
        txtSpinnerTitle.visibility = View.GONE
        txtNoRecordFound.typeface = myriadSemiBold
        txtSpinnerTitle.typeface = myriadSemiBold
        val listViewSpinner = dialog.findViewById<ListView>(R.id.listViewSpinner)

        val adapter = PickerAdapter(requireContext(), selectedItem, itemList) //custom adapter


        val selectedIndex = adapter.selectedIndex
        listViewSpinner.adapter = adapter
        listViewSpinner.setSelection(selectedIndex)
        listViewSpinner.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            dialog.dismiss()
            // While searching, position indexes the filtered rows, so the same lowercase contains
            // filter is rebuilt here. With items Alpha, beta and Gamma, the search "am" leaves
            // only Gamma, so position 0 resolves to Gamma, which is index 2 in itemList. This must
            // filter the same way the watcher does, or the wrong item is picked.
            if (!TextUtils.isEmpty(editTextSearch.text.toString())) {
                // position refers to the filtered list shown while searching
                val list = itemList.filter {
                    it.lowercase(Locale.ROOT)
                        .contains(editTextSearch.text.toString().lowercase(Locale.ROOT))
                }

                val k = list.get(position)
                txt.text = itemList[itemList.indexOf(k)]
                this@FaultFrag.selectedItem = itemList[itemList.indexOf(k)]

                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = k
                } else if (filterType == "VEHICLE") sessionManager.filterVehicle = k
                val x = itemList.indexOf(k)
                // Both ids are recomputed from the chosen label whichever list it came from, so
                // picking a folder also rewrites vehicleId and picking a vehicle also rewrites
                // folderId.
                val firstOrNull = dasboard.folderList.firstOrNull {
                    it.folderName === itemList[x]
                }
                folderId = firstOrNull?.folderId.toString()

                val firstOrNull1 = dasboard.vehicleList.firstOrNull {
                    val year = it.year
                    val makeName = it.make
                    val models = it.model
                    val vehicleNamr = it.vehicleName
                    val fullVehicleName = "$year $makeName $models ($vehicleNamr)"
                    itemList[x] == fullVehicleName
                }
                vehicleId = firstOrNull1?.vehicleId.toString()


            } else {

                // Without a search, position indexes itemList directly.
                txt.text = itemList[position]
                this@FaultFrag.selectedItem = itemList[position]
                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = itemList[position]
                } else if (filterType == "VEHICLE") {
                    sessionManager.filterVehicle = itemList[position]
                }


                val firstOrNull = dasboard.folderList.firstOrNull {
                    it.folderName === itemList[position]
                }
                folderId = firstOrNull?.folderId.toString()

                val firstOrNull1 = dasboard.vehicleList.firstOrNull {
                    val year = it.year
                    val makeName = it.make
                    val models = it.model
                    val vehicleNamr = it.vehicleName
                    val fullVehicleName = "$year $makeName $models ($vehicleNamr)"
                    itemList[position] == fullVehicleName
                }
                vehicleId = firstOrNull1?.vehicleId.toString()

            }
            // Both shown callers pass an empty selector, so this date type mapping runs only for a
            // caller that passes a non-empty one.
            try {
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

        //For Search operation
        editTextSearch.addTextChangedListener(FaultFragDropDownSearchWatcher(adapter, itemList, rltNoRecordFound))

        //For Search cancel and close for dialog
        spinnerClose.setOnClickListener {
            if (TextUtils.isEmpty(editTextSearch.text.toString())) {
                dialog.dismiss()
            } else {
                editTextSearch.text.clear()
            }
        }
        dialog.show()
    }

    /**
     * Handles the getFaultCodes reply the same way the hide/unhide parser does: on status 200 the
     * codes replace faultDashBoardList and are refiltered by checkBox, and a missing title or
     * message ends in the catch with the list unchanged.
     */
    fun parseFaultCodesDashboard(result: String) {
        try {
            val json = JSONObject(result)
            val responseCode = json.getInt("status_code")
            val responseTitle = json.getString("title")
            val responseMessage = json.getString("message")
            if (responseCode == 200) {
                faultDashBoardList.clear()
                JsonParser.getFaultCodes(json, faultDashBoardList)
                if (checkBox.isChecked) {
                    hiddenOrShowList.clear()
                    hiddenOrShowList.addAll(faultDashBoardList)
                    adapter.notifyDataSetChanged()
                } else {
                    hiddenOrShowList.clear()
                    val filter = faultDashBoardList.filter { !it.isHidden }
                    hiddenOrShowList.addAll(filter)

                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the detail dialog for one fault code: hide/unhide and work order buttons, plus one
     * label/value pair for each entry described in sessionManager.faultCodePopData.
     */
    @SuppressLint("SetTextI18n")
    fun showFaultCodeDialog(faultCode: FaultCode, pos: Int) {
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.setContentView(R.layout.layout_fault_code_dashboard)
        dialog.setCancelable(false)
        val txtHeader = dialog.findViewById<TextView>(R.id.txtHeader)
        val btnClose = dialog.findViewById<Button>(R.id.btnClose)
        val btnUnHide = dialog.findViewById<Button>(R.id.btnUnHide)
        val btnCreateWorkOrder = dialog.findViewById<Button>(R.id.btnCreateWorkOrder)
        val lltGPSDataContainerView =
            dialog.findViewById<LinearLayout>(R.id.lltDynamicContainerView)
        val typface1 = Utility.getMyriadProRegular(requireContext())
        val typeface2 = Utility.getMyriadSemiBold(requireContext())
        txtHeader.typeface = typeface2
        btnClose.typeface = typface1
        btnUnHide.typeface = typface1
        btnCreateWorkOrder.typeface = typface1
        // The same button reads "Unhide" for a hidden code and "Hide" for a visible one.
        if (faultCode.isHidden) {
            btnUnHide.text = "Unhide"
        } else {
            btnUnHide.text = "Hide"
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        // With hidden codes listed, a hidden code sends "0" and a visible one sends "1"; with the
        // box unchecked, "1" is always sent.
        btnUnHide.setOnClickListener {
            dialog.dismiss()
            if (checKBox.isChecked) {
                if (faultCode.isHidden) {
                    hideUnHideFaultDashboard(faultCode.id.toString(), "0")
                } else {
                    hideUnHideFaultDashboard(faultCode.id.toString(), "1")
                }
            } else {
                hideUnHideFaultDashboard(faultCode.id.toString(), "1")
            }
        }
        // Saves the code's vehicle id in the session as a Long before opening WorkOrderDetail in
        // ADD mode, with the fault flag and the code's title as extras.
        btnCreateWorkOrder.setOnClickListener {
            dialog.dismiss()
            SessionManager.getInstance().vehicleId = faultCode.vehicleId.toLong()
            val intent = Intent(context, WorkOrderDetail::class.java)
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD)
            intent.putExtra("KEY_IS_FAULT_CODE", true)
            intent.putExtra("KEY_SERVICE_TITLE", faultCode.title)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
        val faultCodePopData = sessionManager.faultCodePopData
        // Invalid popup metadata becomes an empty array, so no rows are drawn; invalid gpsData
        // becomes an empty object, so labels are drawn with blank values.
        val jsonArray = try { JSONArray(faultCodePopData) } catch (e: JSONException) { JSONArray() }
        val gtpData = faultCode.gpsData
        val jsonObject1 = try { JSONObject(gtpData) } catch (e: JSONException) { JSONObject() }
        for (i in 0 until jsonArray.length()) {
            val faultCodePop = jsonArray.getJSONObject(i)
            // getString throws JSONException when an entry lacks key, label_text or type, and
            // nothing in this method catches it.
            val key = faultCodePop.getString("key")
            val labelText = faultCodePop.getString("label_text")
            val type = faultCodePop.getString("type")
            val textViewLabel = TextView(requireContext())
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 5, 0, 0)
            val textViewValue = TextView(requireContext())
            textViewValue.setPadding(5, 0, 5, 0)
            textViewValue.layoutParams = params
            textViewLabel.layoutParams = params
            textViewValue.setMinHeight(50)
            textViewValue.gravity = Gravity.CENTER_VERTICAL
            textViewLabel.typeface = typeface2
            textViewLabel.textSize = 18f
            textViewLabel.setTextColor(Color.BLACK)
            textViewValue.setBackgroundResource(R.drawable.back)
            textViewValue.textSize = 17f
            textViewValue.typeface = typface1
            textViewLabel.text = labelText
            // Only keys present in gpsData get a value; any other key keeps its label above an
            // empty box.
            if (jsonObject1.has(key)) {
                // dateTime holds a number as text, which is parsed with toLong and formatted by
                // DateUtility; text that is not numeric throws NumberFormatException here.
                if (key == "dateTime") {
                    val dateTIme = jsonObject1.getString(key)
                    val dateTime = dateTIme.toLong()
                    val convertDate = DateUtility.convertDate(dateTime)
                    textViewValue.text = convertDate
                } else {
                    textViewValue.text = jsonObject1.getString(key)
                    // The raw text is shown first and then replaced by a word: 1 gives Low, 2
                    // gives Medium and 3 to 10 give High. "0" or "11" keep their raw text, and
                    // text that is not numeric throws from toInt.
                    if (key == "repairImportance") {
                        val repairImportanceDead = jsonObject1.getString(key)
                        val repairImportance = repairImportanceDead.toInt()
                        if (repairImportance == 1) {
                            textViewValue.text = "Low"
                        } else if (repairImportance == 2) {
                            textViewValue.text = "Medium"
                        } else if (repairImportance in 3..10) {
                            textViewValue.text = "High"
                        }
                    }
                }
            }
            lltGPSDataContainerView.addView(textViewLabel)
            lltGPSDataContainerView.addView(textViewValue)
        }

        dialog.show()
        // The window size is set after show(), so it applies to the displayed dialog: full width,
        // height fitted to its content.
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Read-only alias for checkBox, used by the hide/unhide button to read whether hidden codes
     * are being listed.
     */
    val checKBox: CheckBox
        get() = checkBox
}
