/*
 * Shows a fleet's inspection dashboard as a RecyclerView list and lets the user filter it by all
 * assets, one folder or one vehicle, plus a date range type with optional custom from/to dates.
 * onCreateView parses the cached fleet analysis JSON from SessionManager into folder and vehicle
 * lists, restores the saved filter choices and wires the filter panel; onResume registers
 * onRequestListener and posts getInspectionDashboard. Responses arrive in that listener, which
 * parses them into inspectionDashBoardList and copies the visible subset into hiddenOrShowList,
 * the list the adapter draws. hideInspectionDashboard posts a hide/unhide request whose response
 * rebuilds both lists the same way. Filter choices are shared through SessionManager fields and
 * the folderId, vehicleId and fleetAnalysisDateRangeType fields, so a new view of this fragment
 * picks up the last choices.
 */
package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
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
import com.DalveFen.Screens.adapters.DashboardInspectionAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.DashBoardInspection
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FleetAnalysisDashboard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.properties.Delegates

import org.json.JSONException
import org.json.JSONObject

/**
 * Most view fields are lateinit and assigned in onCreateView, so onResume, onRequestListener,
 * hideInspectionDashboard and the parse methods must not run before the view is created, or they
 * throw UninitializedPropertyAccessException.
 */
class InspectionFrag : Fragment() {
    /**
     * Public so code outside this class can reach it; while checked, the list also shows
     * inspections hidden from the dashboard, and parseHideAndUnhide reads its state to choose what
     * to show.
     */
    lateinit var checkBox: CheckBox
    private lateinit var editTextSearch: EditText
    lateinit var adapter: DashboardInspectionAdapter
    /**
     * Every inspection from the last 200 response, shown and hidden alike; it is cleared and then
     * refilled in place by JsonParser.getInspectionList.
     */
    var inspectionDashBoardList: MutableList<DashBoardInspection> = mutableListOf<DashBoardInspection>()
    /**
     * The list instance the adapter was built with; code clears and refills it rather than
     * reassigning, so the adapter keeps seeing the same list and notifyDataSetChanged picks up the
     * new contents.
     */
    var hiddenOrShowList: MutableList<DashBoardInspection> = mutableListOf<DashBoardInspection>()
    private lateinit var sessionManager: SessionManager
    private lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    private var fleetAnalysisDashboard: MutableList<FleetAnalysisDashboard> =
        mutableListOf<FleetAnalysisDashboard>()
    /**
     * Display labels of FleetAnalysisDateRangeType in values() order; openDialogDate maps a
     * clicked row back to the enum by the same index, so the two orders have to stay aligned.
     */
    private var dateRangeList: MutableList<String> = mutableListOf<String>()
    private var selectedDate: String? = null
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonDate: TextView
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private lateinit var constraintCustomRange: ConstraintLayout
    private lateinit var textView3: TextView
    private lateinit var textView5: TextView
    private lateinit var textView8: TextView
    private lateinit var textView10: TextView
    /**
     * Parsed from the session's fleetAnalysis JSON each time the view is created; supplies the
     * folder and vehicle lists used for pickers, id lookups and defaults.
     */
    private lateinit var dasboard: Dashboard
    private lateinit var filterType: String
    /**
     * Folder and vehicle ids are kept as text because they go straight into the request map; the
     * string 0 is sent for the dimension that is not being filtered.
     */
    private var folderId: String = ""
    private var vehicleId: String = ""
    /**
     * Starts as ALL and is replaced whenever SessionManager.filterDate matches one of the enum's
     * display values; requests send its toString() as date_type, while summaries show its value.
     */
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType =
        FleetAnalysisDateRangeType.ALL
    /**
     * One Calendar shared by both date fields; a picked date is written into it, so the next
     * picker for either field opens on the last picked day instead of today.
     */
    private val calender = Calendar.getInstance()
    private var isDatePicker: Boolean by Delegates.notNull()
    /**
     * Summary text for textView10; each branch resets it to empty before building, so the leading
     * interpolation adds nothing.
     */
    private var stringForDynamic = ""
    /**
     * Set by the etFromDate or etToDate click handler before the picker opens; updateDateInView
     * writes into whichever it holds, so it must be assigned before dateSetListener fires.
     */
    private lateinit var selectedEditText: EditText
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Builds the view and restores filter state in a fixed order: views are looked up, the saved
     * date type, folder and vehicle choices are applied, click and radio listeners are attached,
     * and only then are the radios checked from the saved selection. Checking radios after their
     * listeners exist makes those listeners run, which stores the selection again and sets which
     * selectors are clickable.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_inspection, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        sessionManager = SessionManager.getInstance()
        val fleetResponse = sessionManager.getFleetAnalysisResponse()
        // Needs the session to hold a fleet analysis response with a fleetAnalysis object; a
        // missing or malformed value makes JSONObject or getJSONObject throw JSONException out of
        // onCreateView.
        val jObject = JSONObject(fleetResponse)
        val fleetObject = jObject.getJSONObject("fleetAnalysis")
        dasboard = JsonParser.getDashBoardFromJson(fleetObject)
        radioButtonAllAssets = view.findViewById(R.id.radioButtonAllAssets)
        radioButtonSelectFolder = view.findViewById(R.id.radioButtonSelectFoder)
        radioButtonSelectVehicle = view.findViewById(R.id.radioButtonSelectVehicle)
        radioButtonDate = view.findViewById(R.id.radioButtonDate)
        constraintSelectFolder = view.findViewById(R.id.constraintSelectFolder)
        constraintSelectVehicle = view.findViewById(R.id.constraintSelectVehicle)
        constraintSelectYearOfDate = view.findViewById(R.id.constraintSelectYearOfDate)
        constraintCustomRange = view.findViewById(R.id.constraintCustomRange)
        val constSort = view.findViewById<ConstraintLayout>(R.id.constSort)
        val constFilter = view.findViewById<ConstraintLayout>(R.id.constFilter)
       textView8 = view.findViewById<TextView>(R.id.textView8)
         textView3 = view.findViewById<TextView>(R.id.textView3)
         textView5 = view.findViewById<TextView>(R.id.textView5)
        etFromDate = view.findViewById<EditText>(R.id.etFromDate)
        etToDate = view.findViewById<EditText>(R.id.etToDate)
         textView10 = view.findViewById<TextView>(R.id.textView10)
        // When the saved date type is the custom range, the from/to row is shown and both fields
        // are refilled from the dates updateDateInView saved earlier.
        if (sessionManager.filterDate==FleetAnalysisDateRangeType.CUSTOM_RANGE.value){
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        }

        val buttonFilter = view.findViewById<Button>(R.id.buttonFilter)
         val buttonClose = view.findViewById<Button>(R.id.buttonClose)
        val buttonSubmit = view.findViewById<Button>(R.id.buttonSubmit)
        // Both date fields refuse focus so a tap does not raise the keyboard; the click listeners
        // set further down open a DatePickerDialog instead.
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false
        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false

        checkBox = view.findViewById(R.id.checkBox)
        editTextSearch = view.findViewById(R.id.editTextSearch)
        val imgClear = view.findViewById<ImageView>(R.id.imgClearEditText)
        val ftmRegular = Utility.getMyriadProRegular(context)
        val ftmSemiBold = Utility.getMyriadSemiBold(context)
        sessionManager = SessionManager.getInstance()

        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()
        checkBox.typeface = ftmRegular
        editTextSearch.typeface = ftmRegular
        // Maps the saved label back to the enum by comparing display values; if none matches, the
        // type keeps its current value, ALL for a fresh instance. The loop has no break, so with
        // duplicate values the last match wins.
        if (sessionManager.filterDate.isNotEmpty()) {
            textView8.text = sessionManager.filterDate
            for (data in FleetAnalysisDateRangeType.values()) {
                if (data.value.equals(sessionManager.filterDate)) {
                    fleetAnalysisDateRangeType=data
                }
            }
        }
         textView10.typeface = ftmSemiBold

        // Folder restore needs both a saved folder name and the saved radio choice FOLDER. The id
        // comes from the first folder with that exact name; with no match folderId keeps its
        // previous value. The saved vehicle name is cleared in the session and vehicleId set to 0
        // so only the folder filter remains. Example: folder Yard 2 with date value D gives the
        // two-line summary Folder: Yard 2 and Date Type: D.
        if (sessionManager.filterFolder.isNotEmpty()&&sessionManager.isRadioSelected()=="FOLDER") {
            textView3.text = sessionManager.filterFolder
            for (data in dasboard.folderList) {
                if (data.folderName.equals(sessionManager.filterFolder)) {
                    folderId = data.folderId.toString()
                    break
                }
            }
            sessionManager.filterVehicle = ""
            vehicleId = "0"
            stringForDynamic = ""
            stringForDynamic = "${stringForDynamic}Folder: " + sessionManager.filterFolder + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
            textView10.text = stringForDynamic
        }

        // Vehicles are matched by the label year make model (vehicleName), for example 2019 Make
        // Model (Unit 7); the same format is built in the picker, the close handler,
        // hideInspectionDashboard and the response handler, so all of them have to change
        // together. On restore the saved folder is cleared and folderId set to 0.
        if (sessionManager.filterVehicle.isNotEmpty()&&sessionManager.isRadioSelected()=="VEHICLE") {
            textView5.text = sessionManager.filterVehicle
            for (data in dasboard.vehicleList) {
                if ("${data.year} ${data.make} ${data.model} (${data.vehicleName})".equals(sessionManager.filterVehicle)) {
                    vehicleId = data.vehicleId.toString()
                    break
                }
            }
            sessionManager.filterFolder = ""
            folderId = "0"
            stringForDynamic = ""
            stringForDynamic = "${stringForDynamic}Vehicle: " + sessionManager.filterVehicle + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
            textView10.text = stringForDynamic
        }

        // Opens the searchable picker on folder names; with no folders the tap does nothing. The
        // picker writes the chosen name into textView3 and the session, and updates folderId.
        constraintSelectFolder.setOnClickListener(View.OnClickListener {
            val folderName = mutableListOf<String>()
            dasboard.folderList.forEach { data ->
                folderName.add(data.folderName)
            }
            if (folderName.isEmpty()) return@OnClickListener
            openDialog("", "", folderName, textView3, "", "FOLDER")
        })

        // Same as the folder picker but over vehicle labels, writing into textView5 and the
        // session's vehicle filter.
        constraintSelectVehicle.setOnClickListener(View.OnClickListener {
            val vehicleList = mutableListOf<String>()
            dasboard.vehicleList.forEach { data ->
                vehicleList.add("${data.year} ${data.make} ${data.model} (${data.vehicleName})")
            }
            if (vehicleList.isEmpty()) return@OnClickListener
            openDialog("", "", vehicleList, textView5, "", "VEHICLE")
        })

        // The list field outlives the view, so it is cleared before refilling; without this each
        // view recreation would append the enum labels again.
        dateRangeList.clear()
        FleetAnalysisDateRangeType.values().forEach {
            dateRangeList.add(it.value)
        }

        // Opens the date type list; the picked row sets fleetAnalysisDateRangeType by its index
        // and shows or hides the custom range row.
        constraintSelectYearOfDate.setOnClickListener(View.OnClickListener {
            isDatePicker = true
            openDialogDate("", "", dateRangeList, textView8)
        })

        // Both selectors start disabled; the radio listeners below enable the one matching the
        // checked radio, and the restore step at the end of this method triggers them.
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false

        // constFilter starts visible and constSort hidden; buttonFilter swaps them and buttonClose
        // swaps them back.
        constSort.visibility = View.GONE
        constFilter.visibility = View.VISIBLE

        buttonFilter.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }

        // Submit checks that both dates are filled only when the custom range row is visible, then
        // posts getInspectionDashboard with ids chosen by the checked radio: all assets sends 0
        // and 0, folder sends folderId and 0, vehicle sends 0 and vehicleId. With no radio checked
        // it falls through to a vehicle-type request with an empty vehicle id. The panel stays
        // open; the response handler refreshes the summary.
        buttonSubmit.setOnClickListener {
            if(constraintCustomRange.visibility==View.VISIBLE){
                if (etFromDate.text.toString().isEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        "Date can't be blank",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                if (etToDate.text.toString().isEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        "Date can't be blank",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }



            if (radioButtonAllAssets.isChecked) {
                gettingInspectionDashboard("0", "0", FleetAnalysisType.ALL_VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
            }else if (radioButtonSelectFolder.isChecked){
                gettingInspectionDashboard(folderId,"0", FleetAnalysisType.FOLDER.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
            }else if(radioButtonSelectVehicle.isChecked){
                gettingInspectionDashboard("0",vehicleId,FleetAnalysisType.VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
            }else{
                gettingInspectionDashboard("0","",FleetAnalysisType.VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
            }

        }

        // Close swaps back to the summary and re-applies the radio saved in the session, which the
        // radio listeners keep up to date. Ids are looked up again from the saved folder name or
        // vehicle label; when no entry matches, the current id is kept through the elvis fallback.
        // No request is sent, so the list keeps its last results.
        buttonClose.setOnClickListener {
            constSort.visibility = View.GONE
            constFilter.visibility = View.VISIBLE
            if (sessionManager.isRadioSelected()=="FOLDER") {
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = true
                radioButtonSelectVehicle.isChecked = false
                folderId= dasboard.folderList.firstOrNull { it.folderName == sessionManager.filterFolder }?.folderId?.toString() ?: folderId
                vehicleId= dasboard.vehicleList.firstOrNull()?.vehicleId.toString()
                stringForDynamic = ""
                stringForDynamic = "${stringForDynamic}Folder: " + sessionManager.filterFolder + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            }else if(sessionManager.isRadioSelected()=="VEHICLE"){
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = true
                vehicleId= dasboard.vehicleList.firstOrNull {
                    "${it.year} ${it.make} ${it.model} (${it.vehicleName})" == sessionManager.filterVehicle
                }?.vehicleId?.toString() ?: vehicleId
                stringForDynamic = ""
                stringForDynamic = "${stringForDynamic}Vehicle: " + sessionManager.filterVehicle + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            }else{
                radioButtonAllAssets.isChecked = true
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                stringForDynamic = ""
                stringForDynamic = "${stringForDynamic}All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
                textView10.text = stringForDynamic
            }
        }
        // When one of the three radios is checked, its listener unchecks the other two, saves the
        // choice in the session as VEHICLE, FOLDER or the empty string, and makes only the
        // matching selector clickable. Unchecking fires the other listeners with isChecked false,
        // which do nothing. callFleet later replaces the vehicle and folder listeners.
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
        // All assets resets both ids to 0, matching what submit and onResume send for that choice.
        radioButtonAllAssets.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sessionManager.setRadioSelected("")
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
                folderId= "0"
                vehicleId= "0"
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
        // The adapter holds hiddenOrShowList by reference and gets this fragment as its second
        // argument; later updates mutate that list and call notifyDataSetChanged.
        val mLayoutManager = LinearLayoutManager(requireContext())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(mLayoutManager)
        adapter = DashboardInspectionAdapter(hiddenOrShowList, this)
        recyclerView.setAdapter(adapter)
        recyclerView.setAdapter(recyclerView.getAdapter())
        recyclerView.setLayoutManager(mLayoutManager)


        // Clearing the text also fires the watcher below, which hides the icon as well.
        imgClear.setOnClickListener {
            editTextSearch.setText("")
            imgClear.visibility=View.GONE
        }
        // Shows the clear button only while there is search text
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                imgClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        // Rebuilds the visible list from the full list: checked shows every entry, since the
        // predicate is true whether the flag is true or false; unchecked keeps entries whose
        // isShowOnDashBoard is true.
        checkBox.setOnCheckedChangeListener { buttonView, checked ->
            if (checked) {
                hiddenOrShowList.clear()
                hiddenOrShowList.addAll(inspectionDashBoardList.filter { it.dashBoardDate.isShowOnDashBoard.not() || it.dashBoardDate.isShowOnDashBoard })
                adapter.notifyDataSetChanged()
            }else{
                hiddenOrShowList.clear()
                hiddenOrShowList.addAll(inspectionDashBoardList.filter { it.dashBoardDate.isShowOnDashBoard })
                adapter.notifyDataSetChanged()
            }
        }

        // Pickers open on the shared calender's date; the choice flows through dateSetListener
        // into whichever field selectedEditText names.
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
        // Restores the radio from the session. setChecked notifies listeners only when the state
        // changes, so a radio that flips to checked here runs its listener, which re-saves the
        // same choice and sets selector clickability; for all assets it also resets both ids to 0.
        if (sessionManager.isRadioSelected()=="FOLDER") {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = true
            radioButtonSelectVehicle.isChecked = false
        }else if(sessionManager.isRadioSelected()=="VEHICLE"){
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = true
        }else{
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
        }
        // Only the all-assets case builds its summary here, for example All Vehicles/Assets, D for
        // date value D; folder and vehicle summaries come from the restore steps above when names
        // were saved.
        if(radioButtonAllAssets.isChecked){
            stringForDynamic = ""
            stringForDynamic = "${stringForDynamic}All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
            textView10.text = stringForDynamic
        }
        // Shows the current date type's label, ALL's label when nothing was saved.
        textView8.text=fleetAnalysisDateRangeType.value




        return view
    }
    /**
     * Public accessor returning the same checkBox instance that drives the list filter.
     */
    fun  getChecKBox():CheckBox{
        return checkBox
    }

    /**
     * DatePickerDialog reports a zero-based month, the same convention as Calendar.MONTH, so the
     * values go into calender unchanged before the chosen field is updated.
     */
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            calender.set(Calendar.YEAR, year)
            calender.set(Calendar.MONTH, month)
            calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }

    /**
     * Formats the shared calender with pattern MMM dd, yyyy in Locale.US, giving an English month
     * abbreviation and a two-digit day, such as Jan 05 for month index 0 and day 5, followed by
     * the year. The text is saved as the session's fromDate or toDate by comparing
     * selectedEditText with etFromDate, so onCreateView can restore it; any other field counts as
     * the to date.
     */
    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val selectedDate = sdf.format(calender.time)
        selectedEditText.setText(selectedDate)
        if (selectedEditText == etFromDate) {
            sessionManager.fromDate = selectedDate
        } else {
            sessionManager.toDate = selectedDate
        }
    }

    /**
     * Shows the date type list in a dialog that back press and outside taps cannot cancel; the
     * close icon or a row click dismisses it. A click writes the label into txt and the session,
     * then picks the enum at the same index. Custom range shows the from/to row; any other type
     * clears both date fields and the saved dates and hides the row. An index past the enum's size
     * throws, is caught and printed, and leaves fleetAnalysisDateRangeType unchanged.
     */
    private fun openDialogDate(
        selectedItem: String,
        dialogTitle: String,
        itemList: MutableList<String>,
        txt: TextView
    ) {
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.my_spiner_dialog_layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val txtSpinnerTitle = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)

        imgClose.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        txtSpinnerTitle.setTypeface(Utility.getMyriadSemiBold(requireContext()))
        txtSpinnerTitle.setText(dialogTitle)

        val listViewSpinner = dialog.findViewById<ListView>(R.id.listViewSpinner)
        val adapter = PickerAdapter(requireContext(), selectedItem, itemList)
        val pos = adapter.getSelectedIndex()
        listViewSpinner.adapter = adapter
        listViewSpinner.setSelection(pos)
        listViewSpinner.onItemClickListener =
            OnItemClickListener { _: AdapterView<*>, _: View?, position: Int, _: Long ->
                dialog.dismiss()
                txt.setText(itemList[position])
                this.selectedItem = itemList[position]
                sessionManager.filterDate = itemList[position]
               try {
                    fleetAnalysisDateRangeType=FleetAnalysisDateRangeType.values()[position]
                   if (fleetAnalysisDateRangeType==FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                       constraintCustomRange.visibility = View.VISIBLE
                   }else{
                       etFromDate.setText("")
                       etToDate.setText("")
                       sessionManager.toDate = ""
                       sessionManager.fromDate = ""
                       constraintCustomRange.visibility = View.GONE
                   }
                } catch (th: Throwable) {
                    th.printStackTrace()
                }

            }
        dialog.show()
    }

    /**
     * Posts the dashboard request only when the network is up and the OAuth token is valid;
     * otherwise it returns without a spinner or message. The token is force-unwrapped, so a null
     * token from getOAuthToken throws NullPointerException. The spinner shown here is dismissed in
     * onRequestListener's onResponse or onError, which receive the result under the id
     * getInspectionDashboard.
     */
    private fun gettingInspectionDashboard(folderIdVal:String,vehicleIdVal:String,filterTypeVal:String,dateRangeType:String,dateFrom:String,dateTo:String) {
        if (BaseApplication.networkUtility.isNetworkConnected) {
            if (sessionManager.isOAuthTokenValid()) {
                val token = sessionManager.getOAuthToken(false)
                val dataReq: MutableMap<String, String> = HashMap()
                dataReq["token"] = token!!
                dataReq["device_id"] = sessionManager.getDeviceId()
                dataReq["vehicle_id"] = vehicleIdVal

                dataReq["folder_id"] = folderIdVal

                dataReq["filter_type"] = filterTypeVal
                dataReq["date_type"] = dateRangeType

                dataReq["date_from"] = dateFrom
                dataReq["date_to"] = dateTo
                activityIndicator.show()
                requestMaker.postRequest("getInspectionDashboard", null, dataReq, null)
            }
        }
    }

    /**
     * Public entry for hiding or showing one inspection. It first rebuilds folderId, vehicleId and
     * the date type from the session's saved names, using the last matching entry since the loops
     * have no break, then posts hideUnhideDashboardInspection with the current filter. filter_type
     * follows the radios: all assets, vehicle, and folder for anything else. It checks the token
     * but not network state, and the response is parsed as a full inspection list by
     * parseHideAndUnhide.
     */
    fun hideInspectionDashboard(inspectionId: String, isShowDashBoard: String) {
        if (sessionManager.filterFolder.isNotEmpty()) {
            dasboard.folderList.forEach { data ->
                if (data.folderName.equals(sessionManager.filterFolder)) {
                    folderId = data.folderId.toString()
                }
            }
            filterType = "FOLDER"
        }
        if (sessionManager.filterVehicle.isNotEmpty()) {
            dasboard.vehicleList.forEach { data ->
                if ("${data.year} ${data.make} ${data.model} (${data.vehicleName})".equals(sessionManager.filterVehicle)) {
                    vehicleId = data.vehicleId.toString()
                }
            }
            filterType = "VEHICLE"
        }
        if (sessionManager.filterDate.isNotEmpty()) {

            for (data in FleetAnalysisDateRangeType.values()) {
                if (data.value.equals(sessionManager.filterDate)) {
                    fleetAnalysisDateRangeType=data
                }
            }
        }


        if (sessionManager.isOAuthTokenValid()) {
            val token = sessionManager.getOAuthToken(false)
            val dataReq: MutableMap<String, String> = HashMap()
            dataReq["device_id"] = sessionManager.getDeviceId()
            dataReq["token"] = token!!
            dataReq["inspection_id"] = inspectionId
            dataReq["isShowOnDashboard"] = isShowDashBoard
            dataReq["vehicle_id"] = vehicleId
            dataReq["folder_id"] = folderId
            if(radioButtonAllAssets.isChecked) {
                dataReq["filter_type"] = FleetAnalysisType.ALL_VEHICLE.fleetType
            }else if(radioButtonSelectVehicle.isChecked) {
                dataReq["filter_type"] = FleetAnalysisType.VEHICLE.fleetType
            }else{
                dataReq["filter_type"] = FleetAnalysisType.FOLDER.fleetType
            }
            dataReq["date_type"] = fleetAnalysisDateRangeType.toString()

            dataReq["date_from"] = etFromDate.text.toString()
            dataReq["date_to"] = etToDate.text.toString()
            activityIndicator.show()
            requestMaker.postRequest("hideUnhideDashboardInspection", null, dataReq, null)
        }
    }

    /**
     * Replaces both lists only when status_code is 200; other codes leave the current list on
     * screen. title and message are read with getString, so a response missing either throws
     * JSONException, which is caught and printed, and the lists stay as they were. After a load
     * the visible list holds entries whose isShowOnDashBoard is true.
     */
    fun parseInspectionDashBard(result: String) {
        try {
            val jObject = JSONObject(result)
            val code = jObject.getInt("status_code")
            val title = jObject.getString("title")
            val message = jObject.getString("message")
            if (code == 200) {
                hiddenOrShowList.clear()
                inspectionDashBoardList.clear()
                JsonParser.getInspectionList(jObject, inspectionDashBoardList)
                hiddenOrShowList.addAll(inspectionDashBoardList.filter { it.dashBoardDate.isShowOnDashBoard!!})
                adapter.notifyDataSetChanged()

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The listener is registered before the request is posted so its response has a handler. Each
     * resume posts getInspectionDashboard again with ids picked from the checked radio, the same
     * choice as submit.
     */
    override fun onResume() {
        super.onResume()
        requestMaker.setRequestListener(onRequestListener)
        if (radioButtonAllAssets.isChecked) {

            gettingInspectionDashboard("0","0", FleetAnalysisType.ALL_VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
        }else if (radioButtonSelectFolder.isChecked){

            gettingInspectionDashboard(folderId,"0", FleetAnalysisType.FOLDER.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
        }else if(radioButtonSelectVehicle.isChecked){
            gettingInspectionDashboard("0",vehicleId,FleetAnalysisType.VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
        }else{
            gettingInspectionDashboard("0","",FleetAnalysisType.VEHICLE.fleetType,fleetAnalysisDateRangeType.toString(),etFromDate.text.toString(),etToDate.text.toString())
        }
    }

    /**
     * Removes the listener registered in onResume, pairing each resume with one stop.
     */
    override fun onStop() {
        super.onStop()
        requestMaker.removeRequestListener(onRequestListener)
    }
    /**
     * Called after each dashboard response. When a list is empty, its radio is made non-clickable;
     * otherwise the radio's listener from onCreateView is replaced by one that also sets the
     * matching id to the first vehicle's or folder's id, and the folder version sets vehicleId to
     * the first vehicle's id too. Parameters shadow the fields of the same names and receive those
     * same views at the call site.
     */
    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout
    ) {
        if (dasboard.vehicleList.isNullOrEmpty()) {
            radioButtonSelectVehicle.isClickable = false
        } else {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("VEHICLE")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    constraintSelectFolder.isClickable = false
                    constraintSelectVehicle.isClickable = true
                    constraintSelectYearOfDate.isClickable = true
                    vehicleId=dasboard.vehicleList.get(0)?.vehicleId.toString()

                }
            }

        }
        if (dasboard.folderList.isNullOrEmpty()) {
            radioButtonSelectFolder.isClickable = false
        } else {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    constraintSelectFolder.isClickable = true
                    constraintSelectVehicle.isClickable = false
                    constraintSelectYearOfDate.isClickable = true
                    folderId=dasboard.folderList.get(0)?.folderId.toString()
                    vehicleId=dasboard.vehicleList.firstOrNull()?.vehicleId.toString()
                }
            }
        }
    }
    /**
     * Routes results by request id, compared ignoring case. The spinner is dismissed first for
     * every response and error, since both request methods show it before posting.
     */
    var onRequestListener: OnRequestListener = object : OnRequestListener {
        override fun onPreRequest(requestID: String) {

        }

        override fun onResponse(requestId: String, result: String, extraParams: Map<String, Any>?) {
            activityIndicator.dismiss()
            if (requestId.equals("getInspectionDashboard", ignoreCase = true)) {

                parseInspectionDashBard(result)

                // Rebinds the radio listeners according to whether dasboard's folder and vehicle
                // lists are empty; this runs on every dashboard response.
                callFleet(
                    radioButtonSelectVehicle,
                    radioButtonAllAssets,
                    radioButtonSelectFolder,
                    constraintSelectFolder,
                    constraintSelectVehicle,
                    constraintSelectYearOfDate
                )
                // Re-reads the saved date type, as in onCreateView, so a date choice made since
                // then is reflected in the summary built below.
                if (sessionManager.filterDate.isNotEmpty()) {
                    textView8.text = sessionManager.filterDate
                    for (data in FleetAnalysisDateRangeType.values()) {
                        if (data.value.equals(sessionManager.filterDate)) {
                            fleetAnalysisDateRangeType=data
                        }
                    }
                }
                // Without a saved folder, the picker label and folderId default to the first
                // folder; the vehicle block below does the same with the first vehicle's label and
                // id.
                if(TextUtils.isEmpty(sessionManager.filterFolder))
                {
                    folderId= dasboard.folderList?.firstOrNull()?.folderId.toString()
                    textView3.text=dasboard.folderList?.firstOrNull()?.folderName
                }
                if(TextUtils.isEmpty(sessionManager.filterVehicle))
                {
                    vehicleId= dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                    val vehicleList="${dasboard.vehicleList?.firstOrNull()?.year} ${dasboard.vehicleList?.firstOrNull()?.make} ${dasboard.vehicleList?.firstOrNull()?.model} (${dasboard.vehicleList?.firstOrNull()?.vehicleName})"
                    textView5.text=vehicleList
                }

                // Saved names are applied after the defaults, so a saved choice replaces the
                // default label.
                if (sessionManager.filterFolder.isNotEmpty()) {
                    textView3.text = sessionManager.filterFolder

                }

                if (sessionManager.filterVehicle.isNotEmpty()) {
                    textView5.text = sessionManager.filterVehicle
                }

                // Re-applies the saved radio and rebuilds the summary. Because setChecked notifies
                // only on a state change, radios that already match leave the ids set above
                // untouched; a radio that flips runs the listener installed by callFleet.
                if (sessionManager.isRadioSelected()=="FOLDER") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = true
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic = "${stringForDynamic}Folder: " + sessionManager.filterFolder + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                }else if(sessionManager.isRadioSelected()=="VEHICLE"){
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = true
                    stringForDynamic = ""
                    stringForDynamic = "${stringForDynamic}Vehicle: " + sessionManager.filterVehicle + "\nDate Type: ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                }else{
                    radioButtonAllAssets.isChecked = true
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic = "${stringForDynamic}All Vehicles/Assets, ${fleetAnalysisDateRangeType.value}"
                    textView10.text = stringForDynamic
                }

            }else if (requestId.equals("hideUnhideDashboardInspection", ignoreCase = true)) {
                parseHideAndUnhide(result)
            }

        }

        // Shows the exception's localized message, or its toString() when that message is null.
        override fun onError(requestId: String, error: Exception, extraParams: Map<String, Any>?) {
            activityIndicator.dismiss()
            Toast.makeText(requireContext(), error.localizedMessage ?: error.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles the hide/unhide response like parseInspectionDashBard, replacing both lists only on
     * status_code 200, but honours the checkbox: checked shows every entry, unchecked only those
     * whose isShowOnDashBoard is true.
     */
    fun parseHideAndUnhide(result: String) {
        try {
            val jObject = JSONObject(result)
            val code = jObject.getInt("status_code")
            val title = jObject.getString("title")
            val message = jObject.getString("message")
            if (code == 200) {
                inspectionDashBoardList.clear()
                JsonParser.getInspectionList(jObject, inspectionDashBoardList)
                hiddenOrShowList.clear()

                if(checkBox!!.isChecked){
                    hiddenOrShowList.addAll(inspectionDashBoardList)
                }else{
                    hiddenOrShowList.addAll(inspectionDashBoardList.filter { it.dashBoardDate.isShowOnDashBoard!!})
                }

                adapter.notifyDataSetChanged()

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    private var selectedItem: String = ""
    /**
     * Searchable picker for folder names or vehicle labels, with filterType FOLDER or VEHICLE
     * choosing which session filter is written. Clicked positions refer to the list the adapter
     * currently shows, which the search watcher narrows. A click writes the item into txt,
     * selectedItem and the matching session filter, and looks up both folderId and vehicleId from
     * the chosen text. The selector block runs only for a non-empty selector; both callers here
     * pass an empty one.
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
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        val txtSpinnerTitle = dialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val txtNoRecordFound = dialog.findViewById<TextView>(R.id.txtNoRecordFound)
        val rltNoRecordFound = dialog.findViewById<RelativeLayout>(R.id.rltNoRecordFound)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())
        etSearch.typeface = myriadSemiBold
        etSearch.visibility = View.VISIBLE
        txtSpinnerTitle.visibility = View.GONE
        txtNoRecordFound.typeface = myriadSemiBold
        txtSpinnerTitle.typeface = myriadSemiBold

        val listViewSpinner = dialog.findViewById<ListView>(R.id.listViewSpinner)
        val adapter = PickerAdapter(requireContext(), selectedItem, itemList)
        listViewSpinner.adapter = adapter
        listViewSpinner.onItemClickListener =
            OnItemClickListener { _: AdapterView<*>, _: View?, position: Int, _: Long ->
                dialog.dismiss()
                // With search text present the click position indexes the filtered list, so the
                // same substring filter is applied again to recover the item. Example: items
                // North, South, Northeast and search north give North, Northeast; position 1 picks
                // Northeast. This relies on producing the same list as the watcher's filter.
                if (!TextUtils.isEmpty(etSearch.text.toString())) {
                    val filterList=itemList.filter { data ->
                        data.lowercase()
                            .contains(etSearch.text.toString().lowercase())
                    }
                    var selectedText=filterList[position]
                    txt.text = itemList[itemList.indexOf(selectedText)]
                    this.selectedItem = itemList[itemList.indexOf(selectedText)]
                    if (filterType.equals("FOLDER",ignoreCase = false)) {
                        sessionManager.filterFolder = selectedText
                    }else if(filterType.equals("VEHICLE",ignoreCase = false)){
                        sessionManager.filterVehicle = selectedText
                    }
                    val positionItem=itemList.indexOf(selectedText)
                    folderId=dasboard.folderList.firstOrNull { it.folderName===itemList[positionItem] }?.folderId.toString()
                    vehicleId=dasboard.vehicleList.firstOrNull {  "${it.year} ${it.make} ${it.model} (${it.vehicleName})"==itemList[positionItem] }?.vehicleId.toString()

                } else {
                    // Without search text the adapter shows the full list, so position indexes
                    // itemList directly.
                    txt.text = itemList[position]
                    this.selectedItem = itemList[position]
                    if (filterType=="FOLDER") {
                        sessionManager.filterFolder = itemList[position]
                    }else if(filterType=="VEHICLE"){
                        sessionManager.filterVehicle = itemList[position]
                    }
                    folderId=dasboard.folderList.firstOrNull { it.folderName===itemList[position] }?.folderId.toString()
                    vehicleId=dasboard.vehicleList.firstOrNull {  "${it.year} ${it.make} ${it.model} (${it.vehicleName})"==itemList[position] }?.vehicleId.toString()

                }
                // For a non-empty selector, maps the position to a date type by index and shows or
                // clears the custom range fields, as openDialogDate does; an out-of-range index is
                // caught and printed.
                try {
                    if(selector.isNotEmpty()) {
                        fleetAnalysisDateRangeType =
                            FleetAnalysisDateRangeType.values()[position]
                        if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                            constraintCustomRange.visibility = View.VISIBLE
                        } else {
                            etFromDate.setText("")
                            etToDate.setText("")
                            constraintCustomRange.visibility = View.GONE

                        }
                    }

                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }



        // Each edit refilters itemList by case-insensitive substring, gives the result to the
        // adapter and shows the no-records row when nothing matches. The null check covers layouts
        // without that row, since findViewById returns null when the id is absent.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val filteredArrayList: List<String> =
                    itemList.filter {
                        it.lowercase().contains(s.toString().lowercase(Locale.getDefault()))
                    }
                adapter.setNewList(filteredArrayList)
                adapter.notifyDataSetInvalidated()
                if (rltNoRecordFound!=null){
                    rltNoRecordFound.visibility =
                        if (filteredArrayList.isEmpty()) View.VISIBLE else View.GONE
                }

            }
        })

        // The close icon first clears a non-empty search, which restores the full list through the
        // watcher; a tap with the field empty dismisses the dialog.
        imgClose.setOnClickListener {
            if (TextUtils.isEmpty(etSearch.text.toString())) {
                dialog.dismiss()
            } else {
                etSearch.text.clear()
            }
        }

        dialog.show()
    }

}
