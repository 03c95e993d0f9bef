/*
 * Shows a work-order dashboard that can be filtered by scope (all assets, one folder or one
 * vehicle) and by a date range, and lets the user complete a work order along with its follow-up
 * reminder or inspection. onCreateView parses the fleet analysis JSON held in SessionManager,
 * wires the filter widgets and restores the saved filter. onResume registers onRequestListener and
 * posts "getWorkOrderDashboard", and the reply fills workOrderDashBoard, keyed by
 * DashBoardWorkOrderType, from which one list is copied into workDashBoardList for the adapter.
 * Completion runs from takeMarkCompletedDialog to markCompletedConfirm ("completeWorkOrder"), then
 * parseCompleteWorkOrder chains to the reminder dialog ("completReminder"), the inspection dialog
 * or a service-record prompt. These dialogs share the workOrder and vehicle fields, the
 * selected-checkbox fields and the flags that route the single datePickerListener, so
 * takeMarkCompletedDialog must run before any of the later steps.
 */
package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.BuildConfig
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.ServiceDetail
import com.DalveFen.Screens.adapters.DashBoardWorkOrderAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.enums.InspectionStatus
import com.DalveFen.Screens.enums.IntervalType
import com.DalveFen.Screens.enums.OwnershipType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.VehicleDashboard
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.properties.Delegates
import org.apache.commons.lang3.math.NumberUtils
import org.json.JSONException
import org.json.JSONObject

class WorkOrderFrag : Fragment() {
    /**
     * Flags that showDateTimePicker reads, in this order, to choose the date the picker opens on;
     * the time callback clears the first flag that is set.
     */
    private var isIssueDateClick = false
    private var isDueDateTimeClick = false
    private var isCompletionDateTime = false

    /**
     * Save button of the current-odometer field in the reminder dialog; its visibility is the
     * edit-mode state that the button's own click handler toggles on.
     */
    private lateinit var btnSaveOdometer: Button
    private lateinit var edTxtCurrentOdometer: EditText
    /**
     * Reminder dialog built by openMarkCompleteDialog, kept as a field so the Cancel handler can
     * dismiss it.
     */
    private lateinit var markCompleteDialog: Dialog
    /**
     * Last box chosen in an odometer checkbox group. When the user unchecks that same box, its
     * listener passes this field back and it is checked again, so the group never ends up with
     * nothing checked.
     */
    private lateinit var selectedCheckBoxOdometer: CheckBox
    /**
     * Last box chosen in a date checkbox group, used the same way as selectedCheckBoxOdometer;
     * manageCheckBoxForNextRecurringByDate writes it before it changes any checks.
     */
    private lateinit var selectedCheckBoxDate: CheckBox
    /**
     * Either etFromDate or etToDate. The click handlers assign it before opening the picker, and
     * updateDateInView uses it to choose both the target view and the session field to store into.
     */
    private lateinit var selectedEditText: EditText
    private lateinit var takeActionOpenDialogInspction: Dialog
    /**
     * Summary of the active filter, such as "Folder: <name>" plus the date type on a second line,
     * or "All Vehicles/Assets, <range>" on one line.
     */
    private lateinit var textView10: TextView
    /**
     * Fixed-issues date in the inspection dialog; datePickerListener and showDateTimePicker write
     * into it while dialogDateInspection is set.
     */
    private lateinit var txtDateValue: TextView

    /**
     * Backing list given to DashBoardWorkOrderAdapter. It is changed in place with clear and
     * addAll followed by notifyDataSetChanged, so it must stay the same instance the adapter
     * holds.
     */
    var workDashBoardList: MutableList<WorkOrderDashBoard> = mutableListOf()

    /**
     * Type whose entry in workOrderDashBoard is on screen. It survives reloads:
     * parseWorkOrderDashBoard shows the same type again after each response.
     */
    var workOrderType = DashBoardWorkOrderType.SHOW_ALL

    /**
     * While true, datePickerListener writes the picked date into cbCustomDate's text;
     * openMarkCompleteDialog sets it when a custom reminder date is requested.
     */
    var isMarkupDialogShow = false

    /**
     * Work order being completed, stored by takeMarkCompletedDialog and read later by
     * parseCompleteWorkOrder, openMarkCompleteDialog, completeReminder and the service-record
     * intent.
     */
    private lateinit var workOrder: WorkOrder



    /**
     * Fleet analysis parsed in onCreateView; its folderList and vehicleList feed the folder and
     * vehicle pickers and the id lookups by name.
     */
    private lateinit var dasboard: Dashboard

    lateinit var activityIndicator: ActivityIndicator
    lateinit var vehicle: Vehicle
    lateinit var adapter: DashBoardWorkOrderAdapter
    lateinit var sessionManager: SessionManager
    lateinit var formatter: Formatter

    /**
     * Epoch milliseconds of the chosen completion and start times; calculateDayTime subtracts
     * them, and a start of 0 means no start time is known yet.
     */
    var completion: Long = 0
    var start: Long = 0
    var isStartTimeComplete= false

  /**
   * Datepicker implementation
   */
  private val calender: Calendar = Calendar.getInstance()

    /**
     * Next recurring date counted from the work order's original start, and from the moment the
     * completion dialog opened. markCompletedConfirm formats whichever one the checked box
     * selects.
     */
    private lateinit var nextReminderDateFromToday: Date
    private lateinit var nextReminderDateFromOriginal: Date
    private lateinit var todayDate: Date

  /**
   * listeners on date picker
   */
  private val dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

    calender.set(Calendar.YEAR, year)
    calender.set(Calendar.MONTH, monthOfYear)
    calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)

    updateDateInView()
  }
    private var dialogDate = false
    /**
     * Routes datePickerListener and showDateTimePicker output into txtDateValue of the inspection
     * dialog.
     */
    private var dialogDateInspection = false

    /**
     * Views in the completion dialog for the elapsed time: the first holds the no-start or
     * invalid-range message, the second holds the computed duration.
     */
    private lateinit var txtTotalTimeToCompleteValue: TextView
    private lateinit var txtTotalTimeToCompleteValue2: TextView

  /**
   * Item preselected when a picker opens. parseWorkOrderDashBoard overwrites it with the value of
   * workOrderType, and the pickers overwrite it with the item picked.
   */
  private var selectedItem = "Show Open and Due"


    /**
     * Set only when the custom-date box of the completion dialog is checked. It makes
     * datePickerListener store into customDate, and makes Submit copy the chosen next date into
     * workOrder before it is reset.
     */
    private var isRecurringWorkOrder = false

    private lateinit var requestMaker: RequestMaker
  /**
   * Single listener for this fragment's requests, dispatched on requestId. It is registered in
   * onResume and removed in onStop.
   */
  private var onRequestListener = object : OnRequestListener {
    override fun onResponse(requestId: String, result: String, extra: MutableMap<String, Any?>) {
      // Dismissed first for every reply, so each branch below runs with the indicator already
      // hidden.
      activityIndicator.dismiss()

      // Dashboard reply: parse and show the list, rebind the folder and vehicle radios with
      // callFleet, then put the saved filter back into the labels and the summary.
      if (requestId.equals("getWorkOrderDashboard", true)) {
        parseWorkOrderDashBoard(result)
        callFleet(
          radioButtonSelectVehicle,
          radioButtonAllAssets,
          radioButtonSelectFolder, constraintSelectFolder, constraintSelectVehicle, constraintSelectYearOfDate
        )

        // Maps the saved display text back to its enum by comparing values; when nothing matches,
        // the previous fleetAnalysisDateRangeType is kept.
        if (sessionManager.filterDate.isNotEmpty()) {
          textView8.text = sessionManager.filterDate

          for (j in FleetAnalysisDateRangeType.values()) {

            if (j.value == sessionManager.filterDate) {
              fleetAnalysisDateRangeType = j
            }
          }
        }

        // With no saved folder, the first folder becomes the default. On an empty or null list,
        // Kotlin's toString on the null id gives the text "null".
        if (TextUtils.isEmpty(sessionManager.filterFolder)) {
          folderId = dasboard.folderList?.firstOrNull()?.folderId.toString()
          textViewFolder.text = dasboard.folderList?.firstOrNull()?.folderName
        }

        if (TextUtils.isEmpty(sessionManager.filterVehicle)) {
          val vehicle = dasboard.vehicleList?.firstOrNull()
          vehicleId = vehicle?.vehicleId.toString()
          // Label format "year make model (name)". It must match the strings built in onCreateView
          // and onDropDownItemClick, because vehicles are found again by comparing these exact
          // strings.
          textView5.text ="${vehicle?.year} ${vehicle?.make} ${vehicle?.model} (${vehicle?.vehicleName})"
        }

        if (sessionManager.filterFolder.isNotEmpty()) {
          textViewFolder.text = sessionManager.filterFolder
        }

        if (sessionManager.filterVehicle.isNotEmpty()) {
          textView5.text = sessionManager.filterVehicle
        }

        // Checking a radio here calls its checked-change listener only when its state changes.
        // After callFleet, that listener also resets folderId or vehicleId to the first entry in
        // the list.
        when (sessionManager.isRadioSelected()) {
          "FOLDER" -> {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = true
            radioButtonSelectVehicle.isChecked = false
            stringForDynamic = ""
            // Two-line summary, for example "Folder: Trucks" followed by "Date Type: " and the
            // range's display value.
            stringForDynamic = stringForDynamic + "Folder: " + sessionManager.filterFolder +
                "\nDate Type: " + fleetAnalysisDateRangeType.value

            textView10.text = stringForDynamic
          }
          "VEHICLE" -> {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = true
            stringForDynamic = ""
            stringForDynamic = stringForDynamic + "Vehicle: " + sessionManager.filterVehicle +
                "\nDate Type: " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic

          }
          else -> {
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
            stringForDynamic = ""
            // The all-assets summary fits on one line, using a comma instead of the newline the
            // folder and vehicle summaries use.
            stringForDynamic =stringForDynamic + "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic

          }
        }
      }else if (requestId.equals("completeWorkOrder")){
        val jsonObject = JSONObject(result)
        parseCompleteWorkOrder(jsonObject)
      }else if (requestId.equals("completReminder")){
        val jsonObject = JSONObject(result)
        parseMarkCompleteReminder(jsonObject)
      }
    }

    // On a failure the indicator is only hidden: no message is shown, and the list and cached map
    // stay as they were.
    override fun onError(requestId: String?, e: Exception?, extra: MutableMap<String, Any?>?) {
      activityIndicator.dismiss()
    }

    override fun onPreRequest(requestId: String?) {
    }
  }
    /**
     * Lists parsed from the last dashboard reply, one per filter type; the type picker switches
     * between them without a new request.
     */
    internal var workOrderDashBoard = HashMap<DashBoardWorkOrderType, List<WorkOrderDashBoard>>()
    /**
     * Its display value labels textView8 and the summary, while toString() is what the requests
     * send as date_type.
     */
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL

    /**
     * Display values for the type picker, in the order openDialog maps to
     * DashBoardWorkOrderType.values().
     */
    private lateinit var selectedList: ArrayList<String>
    private lateinit var radioButtonDate : TextView
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var textViewFolder : TextView
    /**
     * Custom next-start date for a new recurring work order; it is set only by datePickerListener
     * while isRecurringWorkOrder is true.
     */
    private lateinit var customDate: Date
    private lateinit var textView5: TextView
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    /**
     * Ids sent with the dashboard request as strings; "0" means the scope is not narrowed by
     * folder or vehicle.
     */
    private var folderId = ""
    private var vehicleId = ""
    /**
     * Display values of FleetAnalysisDateRangeType in enum order, so a picked position i maps back
     * to values()[i].
     */
    private var dateRangeList = mutableListOf<String>()
    private lateinit var textView3: TextView
    private lateinit var cbCustomDate: CheckBox
    private lateinit var constraintCustomRange: ConstraintLayout
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    /**
     * One picker shared by the reminder dialog, the completion dialog and the inspection flow; the
     * flags read in datePickerListener decide where its result goes.
     */
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * Backed by Delegates.notNull, so reading it before the first assignment throws
     * IllegalStateException; it is only ever assigned here.
     */
    private var isDatePicker by  Delegates.notNull<Boolean>()
    private var stringForDynamic: String = ""
  /**
   * Routes one pick by precedence: reminder custom date first, then the inspection date, then the
   * recurring custom date. A flag still set from an earlier dialog takes priority over the ones
   * after it.
   */
  private val datePickerListener =
    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
      val calendar = Calendar.getInstance()
      calendar.set(year, monthOfYear, dayOfMonth)
      // Formats with the "MMM dd, yyyy" pattern, the same one the reminder dialog and
      // markCompletedConfirm use for next dates.
      val dateString = DateUtility.formatDate("MMM dd, yyyy", calendar.time)
      if (isMarkupDialogShow){
        cbCustomDate.text = dateString
      }else if(dialogDateInspection){
        txtDateValue.text=dateString
      }else if (isRecurringWorkOrder){
        customDate=calendar.time
    }
    }
    private lateinit var textView8: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Builds the view, then restores the saved filter from SessionManager, creates the shared
        // picker and attaches the adapter. No request starts here; onResume sends the first one.
        val view = inflater.inflate(R.layout.fragment_work_order, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        sessionManager = SessionManager.getInstance()
        // Requires fleetAnalysisResponse in the session to be JSON containing a "fleetAnalysis"
        // object; otherwise the JSONObject calls throw and the view is never created.
        dasboard = JsonParser.getDashBoardFromJson(
            JSONObject(sessionManager.fleetAnalysisResponse).getJSONObject("fleetAnalysis")
        )
        val txtDashBoard = view.findViewById<TextView>(R.id.txtDashBoard)
        textView3 = view.findViewById(R.id.textView3)
        textView10 = view.findViewById(R.id.textView10)
        val editTextSearch = view.findViewById<EditText>(R.id.editTextSearch)
        val img = view.findViewById<ImageView>(R.id.imageView2)
        val imgClearEditText = view.findViewById<ImageView>(R.id.imgClearEditText)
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
        textView8 = view.findViewById(R.id.textView8)
        textView5 = view.findViewById(R.id.textView5)
        etFromDate = view.findViewById(R.id.etFromDate)
        etToDate = view.findViewById(R.id.etToDate)
        textViewFolder = view.findViewById(R.id.textViewFolder)
        val buttonFilter = view.findViewById<Button>(R.id.buttonFilter)
        val buttonClose = view.findViewById<Button>(R.id.buttonClose)
        val buttonSubmit = view.findViewById<Button>(R.id.buttonSubmit)


        // Keeps the keyboard from opening on the date fields, so a tap reaches the click listeners
        // below, which open a date picker instead.
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false
        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false


        // When the saved range is the custom one, the range row is shown and the dates saved in
        // the session are put back.
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        }


        // Lists folder names in dashboard order. With no folders it returns before opening a
        // dialog, and the picked name goes to textViewFolder and filterFolder.
        constraintSelectFolder.setOnClickListener {
            val list: ArrayList<String> = ArrayList()
            for (folder in dasboard.folderList) {
                list.add(folder.folderName)
            }
            if (list.isEmpty())
                return@setOnClickListener
            openDialog("", "", list, textViewFolder, "", "FOLDER")

        }
        // Builds vehicle labels in the same "year make model (name)" format that the id lookups
        // compare against.
        constraintSelectVehicle.setOnClickListener {
            val list: ArrayList<String> = ArrayList()
            for (vehicle in dasboard.vehicleList) {
                val vehicleString =
                    vehicle.year.toString() + " " + vehicle.make + " " + vehicle.model + " " + "(" + vehicle.vehicleName + ")"
                list.add(vehicleString)
            }
            if (list.isEmpty())
                return@setOnClickListener
            openDialog("", "", list, textView5, "", "VEHICLE")
        }


        /**Collect the date range names from the enum class*/
        val dateRangeValues = FleetAnalysisDateRangeType.values()
        // Cleared before filling because the fragment instance, and with it this list, outlives
        // its view: a second onCreateView would otherwise add duplicates.
        dateRangeList.clear()
        for (ageValue in dateRangeValues) {
            dateRangeList.add(ageValue.value)
        }
        // Passes an empty chosen item and an empty title; openDialogDate saves the pick to
        // filterDate and fleetAnalysisDateRangeType.
        constraintSelectYearOfDate.setOnClickListener {
            isDatePicker = true
            openDialogDate("", "", dateRangeList, textView8)
        }



        // setOnClickListener makes a view clickable, so these lines must come after the listeners
        // above. That keeps the pickers locked until a folder or vehicle radio enables them.
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false

        // The three radios keep each other exclusive by hand and store the choice in the session
        // as "VEHICLE", "FOLDER" or "". callFleet later replaces the vehicle and folder listeners.
        radioButtonSelectVehicle.setOnCheckedChangeListener { button, b ->
            if (b) {
                sessionManager.isRadioSelected = "VEHICLE"
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = true
                constraintSelectYearOfDate.isClickable = true
            }

        }
        radioButtonAllAssets.setOnCheckedChangeListener { button, b ->
            if (b) {
                sessionManager.isRadioSelected = ""
                radioButtonSelectFolder.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
                // All assets sends "0" for both ids, so a later folder or vehicle pick starts from
                // no selection.
                folderId = "0"
                vehicleId = "0"
            }
        }
        radioButtonSelectFolder.setOnCheckedChangeListener { button, b ->
            if (b) {
                sessionManager.isRadioSelected = "FOLDER"
                radioButtonAllAssets.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = true
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
            }
        }

        //method to set typeface to views
        val myriadProRegular = Utility.getMyriadProRegular(context)
        val myriadProSemiBold = Utility.getMyriadSemiBold(context)
        textView3.typeface = myriadProRegular
        txtDashBoard.typeface = myriadProRegular
        editTextSearch.typeface = myriadProRegular
        textView10.typeface = myriadProSemiBold
        // The sort panel starts hidden and the filter panel shown; both Filter and Close swap them
        // the other way.
        constSort.visibility = View.GONE
        constFilter.visibility = View.VISIBLE
        buttonFilter.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }

        // Submit checks that both custom dates are filled while the custom range row is visible,
        // then requests the dashboard for whichever scope radio is checked.
        buttonSubmit.setOnClickListener {
            if (constraintCustomRange.visibility == View.VISIBLE) {
                if (etFromDate.text.toString().isNullOrEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        "Date can't be blank",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                if (etToDate.text.toString().isNullOrEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        "Date can't be blank",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
            }

            // Uses the current folderId and vehicleId fields, which the pickers, the session
            // restore and the callFleet listeners may each have changed.
            if (radioButtonAllAssets.isChecked)
                gettingWorkOrderDashBoard(
                    "0",
                    "0",
                    FleetAnalysisType.ALL_VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            else if (radioButtonSelectFolder.isChecked)
                gettingWorkOrderDashBoard(
                    folderId, "0",
                    FleetAnalysisType.FOLDER.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            else if (radioButtonSelectVehicle.isChecked)
                gettingWorkOrderDashBoard(
                    "0", vehicleId,
                    FleetAnalysisType.VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            else
                gettingWorkOrderDashBoard(
                    "0", "",
                    FleetAnalysisType.VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(), etToDate.text.toString()
                )


        }

        buttonClose.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }

        sessionManager = SessionManager.getInstance()
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()
        formatter = Formatter.getInstance()
        // This order must match DashBoardWorkOrderType.values(), because openDialog indexes the
        // enum with the picked position.
        selectedList = arrayListOf(
            DashBoardWorkOrderType.SHOW_ALL.value,
            DashBoardWorkOrderType.SHOW_ONLY_OPEN.value,
            DashBoardWorkOrderType.SHOW_ONLY_DUE.value,
            DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value,
            DashBoardWorkOrderType.ONLY_ON_HOLD.value,
            DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value,
            DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
        )

        // Stays empty until parseWorkOrderDashBoard writes the label of the current type.
        textView3.text = ""
        if(sessionManager.filterDate.isNotEmpty()) {
            textView8.text = sessionManager.filterDate
            /**Find the date range type matching the saved date filter*/
            for (dateRangeType in FleetAnalysisDateRangeType.values()) {
                if (dateRangeType.value == sessionManager.filterDate) {
                    fleetAnalysisDateRangeType = dateRangeType
                }
            }
        }

        // A saved folder is restored only when the saved scope is FOLDER. Its id is found by exact
        // name (first match), and the vehicle side is cleared so only one scope persists.
        if (sessionManager.filterFolder.isNotEmpty()){
            if (sessionManager.isRadioSelected == "FOLDER") {
                textViewFolder.text = sessionManager.filterFolder

                // When no folder name matches, folderId keeps its previous value, which is "" on
                // first creation.
                for (folder in dasboard.folderList){
                    if (folder.folderName == sessionManager.filterFolder){
                        folderId = folder.folderId.toString()
                        break
                    }
                }
                sessionManager.filterVehicle = ""
                vehicleId = "0"
                stringForDynamic = ""
                stringForDynamic = stringForDynamic + "Folder: " + sessionManager.filterFolder + "\n" +
                        "Date Type: " + fleetAnalysisDateRangeType.value
                textView10.text = stringForDynamic
            }
        }
        // Restores the vehicle scope by rebuilding each label and comparing it to the saved text,
        // then clears the folder side the same way.
        if (sessionManager.filterVehicle.isNotEmpty()){
            if (sessionManager.isRadioSelected == "VEHICLE") {
                textView5.text = sessionManager.filterVehicle
                for (vehicle in dasboard.vehicleList) {
                    val vehicleString =
                        vehicle.year.toString() + " " + vehicle.make + " " + vehicle.model + " " + "(" + vehicle.vehicleName + ")"
                    if (vehicleString == sessionManager.filterVehicle){
                        vehicleId = vehicle.vehicleId.toString()
                        break
                    }
                }
                sessionManager.filterFolder = ""
                folderId = "0"
                stringForDynamic = ""
                stringForDynamic = stringForDynamic + "Vehicle: " + sessionManager.filterVehicle + "\n" +
                        "Date Type: " + fleetAnalysisDateRangeType.value
                textView10.text = stringForDynamic
            }
        }
        // Any range other than custom starts with empty From and To fields, so requests send empty
        // date_from and date_to.
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }

        // The shared picker opens on the day the view was created.
        val cal: Calendar = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        datePickerDialog = DatePickerDialog(
            requireContext(), R.style.datePickerDialogTheme, datePickerListener,
            year, month, day
        )

        val layoutManager =
            LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(layoutManager)
        // The adapter receives the fragment itself along with the shared backing list.
        adapter = DashBoardWorkOrderAdapter(workDashBoardList, this)
        recyclerView.setAdapter(adapter)


        imgClearEditText.setOnClickListener {
            editTextSearch.setText("")
            imgClearEditText.visibility = View.GONE
        }

        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Show the clear icon only while there is search text
                imgClearEditText.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        img.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3)
        }

        textView3.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3)
        }


        // selectedEditText must be assigned before the picker opens, since updateDateInView reads
        // it only when the date is set.
        etFromDate.setOnClickListener {
            //Setting selectedEditText as etFromDate
            selectedEditText = etFromDate
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                // Setting previously entered dates in DatePickerDialog
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        etToDate.setOnClickListener {
            //Setting selectedEditText as etToDate
            selectedEditText = etToDate
            DatePickerDialog(
                requireContext(),
                dateSetListener,
                // Setting previously entered dates in DatePickerDialog
                calender.get(Calendar.YEAR),
                calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH)

            ).show()
        }

        // Checking a radio here runs the onCreateView listeners when its state changes; for all
        // assets that also resets folderId and vehicleId to "0".
        val radioSelected = sessionManager.isRadioSelected
        if (radioSelected == "FOLDER") {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = true
            radioButtonSelectVehicle.isChecked = false
        } else if (radioSelected == "VEHICLE") {
            radioButtonAllAssets.isChecked = false
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = true
        } else {
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
        }

        // Only the all-assets summary is built here; the folder and vehicle summaries were already
        // written during the session restore above.
        if (radioButtonAllAssets.isChecked) {
            stringForDynamic = ""
            stringForDynamic =
                stringForDynamic + "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic
        }

        // Always ends on the display value of the current range, which is ALL when nothing was
        // saved.
        textView8.text = fleetAnalysisDateRangeType.value


        return view
    }

    private fun handleFilterRadioClick(layoutAllVehicle: ConstraintLayout,constraintSelectDateRange: ConstraintLayout, frag: WorkOrderFrag, view: View) {
        // Restore the radio selection saved in the session and rebuild the filter summary
        layoutAllVehicle.visibility = View.GONE
        constraintSelectDateRange.visibility = View.VISIBLE
        val isRadioSelected = frag.sessionManager.isRadioSelected
        // Folder
       if (isRadioSelected == "FOLDER") {
            frag.radioButtonAllAssets.isChecked = false
            frag.radioButtonSelectFolder.isChecked = true
            frag.radioButtonSelectVehicle.isChecked = false
            val folderDashboard = frag.dasboard.folderList[0] as FolderDashboard?
            frag.folderId = folderDashboard?.folderId.toString()
            val vehicleDashboard = frag.dasboard.vehicleList[0] as VehicleDashboard?
            frag.vehicleId = vehicleDashboard?.vehicleId.toString()
            frag.stringForDynamic = ""
            frag.stringForDynamic += "Folder: "
            frag.stringForDynamic = frag.stringForDynamic + frag.sessionManager.filterFolder + "\n" + "Date Type: " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
            //Vehicle
       }else if (isRadioSelected == "VEHICLE") {
            frag.radioButtonAllAssets.isChecked = false
            frag.radioButtonSelectFolder.isChecked = false
            frag.radioButtonSelectVehicle.isChecked = true
            val vehicleDashboard = frag.dasboard.vehicleList[0] as VehicleDashboard?
            frag.vehicleId = vehicleDashboard?.vehicleId.toString()
            frag.stringForDynamic = ""
            frag.stringForDynamic += "Vehicle: "
            frag.stringForDynamic = frag.stringForDynamic + frag.sessionManager.filterVehicle + "\n" + "Date Type: " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
        } else {
            frag.radioButtonAllAssets.isChecked = true
            frag.radioButtonSelectFolder.isChecked = false
            frag.radioButtonSelectVehicle.isChecked = false
            frag.stringForDynamic = ""
            frag.stringForDynamic += "All Vehicles/Assets"
            frag.stringForDynamic = frag.stringForDynamic + ", " + frag.fleetAnalysisDateRangeType.value
            frag.textView10.text = frag.stringForDynamic
        }
    }

    /**
     * Formats the shared calender with the "MMM dd, yyyy" pattern in the US locale, writes it to
     * the selected field and saves it as the session's fromDate or toDate. View comparison here is
     * by identity.
     */
    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val text = sdf.format(calender.time)
        selectedEditText.setText(text)
        if (selectedEditText == etFromDate) {
            sessionManager.fromDate = text
        } else {
            sessionManager.toDate = text
        }

    }


    /**
     * Single-choice list dialog for the date range. A pick updates the label, selectedItem, the
     * session filterDate and fleetAnalysisDateRangeType, and shows the custom range row or hides
     * and clears it.
     */
    private fun openDialogDate(
        chosenDate: String?,
        pickerTitle: String?,
        list: List<String>,
        fontName: TextView) {
        val linearLayout: ListView
        val tvSpinnerTitle: TextView
        val myDialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.my_spiner_dialog_layout)

        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancelable, so the back key does not close it; only the close icon or a pick does.
        myDialog.setCancelable(false)
        linearLayout = myDialog.findViewById<View>(R.id.listViewSpinner) as ListView
        tvSpinnerTitle = myDialog.findViewById<View>(R.id.txtSpinnerTitle) as TextView
        val imgClose: ImageView = myDialog.findViewById(R.id.imgClose)

        imgClose.setOnClickListener {
            myDialog.dismiss()
        }
        tvSpinnerTitle.typeface = Utility.getMyriadSemiBold(requireContext())
        tvSpinnerTitle.text = pickerTitle
        val adapter = PickerAdapter(requireContext(), chosenDate, list)
        val index: Int = adapter.selectedIndex
        linearLayout.adapter = adapter
        linearLayout.setSelection(index)
        linearLayout.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            myDialog.dismiss()
            fontName.text = list[position]
            selectedItem = list[position]
            sessionManager.filterDate = list[position]
            try {
                // The position indexes the enum directly, which relies on list being in enum
                // order; the catch keeps an out-of-range position from crashing the click.
                fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[position]
                if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                    constraintCustomRange.visibility = View.VISIBLE
                } else {
                    // Leaving the custom range clears both the fields and the session copies, so a
                    // later restore does not bring back old dates.
                    etFromDate.setText("")
                    etToDate.setText("")
                    sessionManager.toDate= ""
                    sessionManager.fromDate = ""
                    constraintCustomRange.visibility = View.GONE
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        myDialog.show()
    }

    /**
     * Posts the dashboard request. It does nothing at all, not even showing the indicator, when
     * the device is offline or the OAuth token is invalid.
     */
    private fun gettingWorkOrderDashBoard(folderId: String,vehicleId: String,filterType: String, dateType: String, dateFrom: String, dateTo: String) {
        if (BaseApplication.networkUtility.isNetworkConnected) {
            if (sessionManager.isOAuthTokenValid) {
                val token = sessionManager.getOAuthToken(false)
                val map: MutableMap<String, String> = HashMap()
                val deviceId = sessionManager.deviceId
                map["device_id"] = deviceId
                map["token"] = token
                map["vehicle_id"] = vehicleId
                map["folder_id"] = folderId
                map["filter_type"] = filterType
                map["date_type"] = dateType
                map["date_from"] = dateFrom
                map["date_to"] = dateTo
                activityIndicator.show()
                // onResponse compares this tag ignoring case, then parses the reply and rebinds
                // the radios.
                val tag = "getWorkOrderDashboard"
                requestMaker.postRequest(tag, null, map, null)



            }
        }
    }


    /**
     * Re-registers the listener and reloads the dashboard on every resume, using the scope radio
     * and range fields as they stand now.
     */
    override fun onResume() {
        super.onResume()
        // Registering Listener
        requestMaker.setRequestListener(onRequestListener)
        val filterType: String
        val dateType: String
        val dateFrom: String
        val dateTo: String
        if (radioButtonAllAssets.isChecked) {
            // All Assets
            filterType = FleetAnalysisType.ALL_VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0","0",filterType,dateType,dateFrom,dateTo)
        } else if (radioButtonSelectFolder.isChecked) {
            // Select Folder
            filterType = FleetAnalysisType.FOLDER.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard(folderId,"0",filterType,dateType,dateFrom,dateTo)

        } else if (radioButtonSelectVehicle.isChecked) {
            // Select Vehicle
            filterType = FleetAnalysisType.VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0",vehicleId,filterType,dateType,dateFrom,dateTo)

        }else{
            filterType = FleetAnalysisType.VEHICLE.fleetType
            dateType = fleetAnalysisDateRangeType.toString()
            dateFrom = etFromDate.text.toString()
            dateTo = etToDate.text.toString()
            gettingWorkOrderDashBoard("0","",filterType,dateType,dateFrom,dateTo)
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onResume.
        requestMaker.removeRequestListener(onRequestListener)
    }

    // Vehicle and folder radios only react when the dashboard has entries to select from.
    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout,
    ) {

        // A radio whose list is null or empty is made unclickable, and its earlier listener stays
        // in place.
        if (dasboard.vehicleList == null || dasboard.vehicleList!!.isEmpty()) {
            radioButtonSelectVehicle.isClickable = false
        } else {
            // Replaces the onCreateView listener: besides the exclusive checking, it sets
            // vehicleId to the first vehicle as the default before a name is picked.
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, b ->
                if (b) {
                    sessionManager.setRadioSelected("VEHICLE")
                    radioButtonAllAssets!!.isChecked = false
                    radioButtonSelectFolder!!.isChecked = false
                    constraintSelectFolder!!.isClickable = false
                    constraintSelectVehicle!!.isClickable = true
                    constraintSelectYearOfDate!!.isClickable = true
                    vehicleId = dasboard.vehicleList!![0]?.vehicleId.toString()
                }
            }
        }

        if (dasboard.folderList == null || dasboard.folderList!!.isEmpty()) {
            radioButtonSelectFolder.isClickable = false
        } else {
            // When the folder radio is checked, folderId defaults to the first folder and
            // vehicleId to the first vehicle; with no vehicles, vehicleId becomes the text "null".
            radioButtonSelectFolder.setOnCheckedChangeListener { _, b ->
                if (b) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets!!.isChecked = false
                    radioButtonSelectVehicle!!.isChecked = false
                    constraintSelectFolder!!.isClickable = true
                    constraintSelectVehicle!!.isClickable = false
                    constraintSelectYearOfDate!!.isClickable = true
                    folderId = dasboard.folderList!![0]?.folderId.toString()
                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                }
            }
        }
    }

    /**
     * Reply to "completReminder". A 200 offers a new service record; 5011, 4001 and 5012 show the
     * server's own title and message. optInt returns 0 for a missing code, so it falls into the
     * silent else branch.
     */
    private fun parseMarkCompleteReminder(jsonObject: JSONObject) {
        val status = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")
        when (status) {
            200 -> {
                val title = resources.getString(R.string.alert)
                val message = resources.getString(R.string.create_service_record)
                showCreateNewServiceRecordAlert(title, message)
            }
            5011 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            4001 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            5012 -> {
                activityIndicator!!.dismiss()
                showAlertMessage(title, message)
            }
            else -> {}
        }
    }

    /**
     * Reply to "completeWorkOrder". On 200 the reminder question is asked first, then the
     * inspection question, and otherwise the service-record prompt; a work order with both ids
     * only gets the reminder path.
     */
    private fun parseCompleteWorkOrder(jsonObject: JSONObject) {
        val statusCode = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")
        if (statusCode == 200) {
            // Both -1 and 0 count as having no linked reminder, and the inspection check below
            // uses the same rule.
            if (workOrder!!.reminderId != -1L && workOrder!!.reminderId != 0L) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle(resources.getString(R.string.alert))
                builder.setMessage(resources.getString(R.string.do_you_want_complete_reminder)).setCancelable(
                    false,
                ).setNegativeButton(resources.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                    val title = resources.getString(R.string.alert)
                    val message = resources.getString(R.string.do_you_want_to_create_service)
                    showCreateNewServiceRecordAlert(title, message)
                }.setPositiveButton(resources.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    openMarkCompleteDialog()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } else if (workOrder!!.inspectionId != -1L && workOrder!!.inspectionId != 0L) {
                val build = AlertDialog.Builder(requireContext())
                build.setTitle(resources.getString(R.string.alert))
                build.setMessage(resources.getString(R.string.do_you_want_to_mark_issue_resolved)).setCancelable(
                    false,
                ).setNegativeButton(resources.getString(R.string.no)) { dialog, _ ->
                    dialog.dismiss()
                    val title = resources.getString(R.string.alert)
                    val message = resources.getString(R.string.create_service_record)
                    showCreateNewServiceRecordAlert(title, message)
                }.setPositiveButton(resources.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    takeActionOpenDialogInspection()
                }
                val alertDialog = build.create()
                alertDialog.show()
            } else {
                val title = resources.getString(R.string.alert)
                val message = resources.getString(R.string.create_service_record)
                showCreateNewServiceRecordAlert(title, message)
            }
        } else {
            // Any code other than 200 shows the server's title and message, and no follow-up
            // dialog opens.
            showAlertMessage(title, message)
        }
    }

    /**
     * Missing status_code, title or message makes getInt or getString throw JSONException; it is
     * caught, and both the map and the list stay unchanged.
     */
    private fun parseWorkOrderDashBoard(result: String) {
        try {
            val jsonObject = JSONObject(result)
            val statusCode = jsonObject.getInt("status_code")
            val title = jsonObject.getString("title")
            val message = jsonObject.getString("message")
            if (statusCode == 200) {
                // Fills the per-type map; then only the entry for the current workOrderType is
                // copied, so the user's chosen type survives a reload.
                JsonParser.getDashBoardWorkJson(jsonObject, workOrderDashBoard!!)
                workDashBoardList!!.clear()
                when (workOrderType!!) {
                    DashBoardWorkOrderType.SHOW_ALL -> {
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ALL.value
                        selectedItem = DashBoardWorkOrderType.SHOW_ALL.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ALL]
                        workOrderType = DashBoardWorkOrderType.SHOW_ALL
                        // A type missing from the reply leaves the list empty rather than showing
                        // the previous rows.
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_OPEN -> {
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_OPEN.value
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_OPEN.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_OPEN]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_OPEN
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_DUE -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_DUE.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_DUE.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_DUE]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_DUE
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_OPEN_AND_DUE -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_OPEN_AND_DUE]
                        workOrderType = DashBoardWorkOrderType.SHOW_OPEN_AND_DUE
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.ONLY_ON_HOLD -> {
                        selectedItem = DashBoardWorkOrderType.ONLY_ON_HOLD.value
                        textView3!!.text = DashBoardWorkOrderType.ONLY_ON_HOLD.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.ONLY_ON_HOLD]
                        workOrderType = DashBoardWorkOrderType.ONLY_ON_HOLD
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    DashBoardWorkOrderType.SHOW_ONLY_COMPLETED -> {
                        selectedItem = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
                        textView3!!.text = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
                        val workOrderDashBoardList =
                            workOrderDashBoard!![DashBoardWorkOrderType.SHOW_ONLY_COMPLETED]
                        workOrderType = DashBoardWorkOrderType.SHOW_ONLY_COMPLETED
                        if (workOrderDashBoardList != null) {
                            workDashBoardList!!.addAll(workOrderDashBoardList)
                        }
                    }

                    else -> {}
                }
                // One refresh after the in-place refill; a non-200 reply skips it and leaves the
                // old rows.
                adapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Open a dialog to pick the work order type shown in the list
     */
    private fun openDialog(selectedItem: String, dialogTitle: String, arrList: List<String>, tvChooseVehicle: TextView) {
        val dialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(com.DalveFen.Screens.R.layout.my_spiner_dialog_layout)
        val mHand2 = Utility.getMyriadSemiBold(requireContext())
        val window = dialog.window
        if (window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        dialog.setCancelable(false)
        val txtSpinnerTitle = dialog.findViewById<TextView>(com.DalveFen.Screens.R.id.txtSpinnerTitle)
        val ivclose = dialog.findViewById<ImageView>(com.DalveFen.Screens.R.id.imgClose)
        ivclose.setOnClickListener { dialog.dismiss() }
        txtSpinnerTitle.typeface = mHand2
        txtSpinnerTitle.text = dialogTitle
        val listView = dialog.findViewById<ListView>(com.DalveFen.Screens.R.id.listViewSpinner)
        val pickerAdapter = PickerAdapter(requireContext(), selectedItem, arrList)
        val selectedIndex = pickerAdapter.selectedIndex
        listView.adapter = pickerAdapter
        listView.setSelection(selectedIndex)
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            //close the dialog on selection
            dialog.dismiss()
            // Reads the label from selectedList, not arrList; this matches only because both
            // callers pass selectedList.
            val selItem = selectedList[position]
            this.selectedItem = selItem
            tvChooseVehicle.text = selItem
            // refresh the list with the work orders of the chosen type
            workOrderType = DashBoardWorkOrderType.values()[position]

            val temList = workOrderDashBoard[DashBoardWorkOrderType.values()[position]]
            workOrderType = DashBoardWorkOrderType.values()[position]
            workDashBoardList.clear()
            if (temList != null) {
                workDashBoardList.addAll(temList)
            }
            adapter.notifyDataSetChanged()

        }
        dialog.show()
    }

    /**
     * Take input from the user to mark a WorkOrder as completed
     */
    internal fun takeMarkCompletedDialog(workOrder: WorkOrder, vehicle: Vehicle) {
        this.workOrder = workOrder
        this.vehicle = vehicle
        val dialog = Dialog(requireContext(), R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Keeps the keyboard hidden when the sheet opens; every field here is set through pickers.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val layoutParams: WindowManager.LayoutParams?
        val window = dialog.window
        // Full-width, wrap-height parameters are prepared here but only applied at the end, after
        // the content is set.
        if (window != null) {
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.mark_as_complement_dialog)
            layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams = null
        }
        dialog.setCancelable(true)
        val myriadProRegular = Utility.getMyriadProRegular(requireContext())
        Utility.getMyriadSemiBold(requireContext())
        val txtStartDateTimeValue = dialog.findViewById<TextView>(R.id.txtStartDateTimeValue)
        val txtCompletionDateTimeValue = dialog.findViewById<TextView>(R.id.txtCompletionValue)
        txtTotalTimeToCompleteValue = dialog.findViewById<TextView>(R.id.txtTotalTimeToCompleteValue)
        txtTotalTimeToCompleteValue2 = dialog.findViewById<TextView>(R.id.txtTotalTimeToCompleteValue2)
        val txtTitle = dialog.findViewById<TextView>(R.id.txtTimeCalculationDetailes)
        val txtStartDateTime = dialog.findViewById<TextView>(R.id.txtStartDateTime)
        val txtCompletion = dialog.findViewById<TextView>(R.id.txtCompletion)
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmit)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val recurringGroup = dialog.findViewById<LinearLayout>(R.id.lltNewRecurringWorkOrder)
        val checkBoxNextDate = dialog.findViewById<CheckBox>(R.id.checkBoxNextDate)
        val checkBoxTodayDate = dialog.findViewById<CheckBox>(R.id.checkBoxTodayDate)
        val customDateCheckBox = dialog.findViewById<CheckBox>(R.id.checkBoxCustomDate)
        txtTitle.typeface = myriadProRegular
        txtStartDateTime.typeface = myriadProRegular
        txtStartDateTimeValue.typeface = myriadProRegular
        txtCompletionDateTimeValue.typeface = myriadProRegular
        txtCompletion.typeface = myriadProRegular
        txtTotalTimeToCompleteValue.typeface = myriadProRegular
        txtTotalTimeToCompleteValue2.typeface = myriadProRegular

        if (workOrder.strStartDate != null) {
            txtStartDateTimeValue.text = DateUtility.formatDate("MMM dd, yyyy, hh:mm a", workOrder.strStartDate)
        }

        val formatDate =
                SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.US).format(Date())
        // Completion starts at the moment the dialog opens; picking a new completion time
        // overwrites it.
        completion = Calendar.getInstance().time.time
        txtCompletionDateTimeValue.text = formatDate
        // An empty start label means the work order has no start date, so the elapsed time cannot
        // be computed.
        if (TextUtils.isEmpty(txtStartDateTimeValue.text.toString())) {
            txtTotalTimeToCompleteValue.text =
                    resources.getString(R.string.there_is_no_start_date)
        } else {
            start = workOrder.strStartDate.time
            calculateDayTime()
        }
        // Unchecking passes selectedCheckBoxDate back; when that is this same box it is checked
        // again, so one option always stays selected.
        checkBoxTodayDate.setOnCheckedChangeListener { _, b ->
            if (b) {
                manageCheckBoxForNextRecurringByDate(
                        checkBoxTodayDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            } else {
                manageCheckBoxForNextRecurringByDate(
                        selectedCheckBoxDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            }
        }
        checkBoxNextDate.setOnCheckedChangeListener { _, b ->
            if (b) {
                manageCheckBoxForNextRecurringByDate(
                        checkBoxNextDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            } else {
                manageCheckBoxForNextRecurringByDate(
                        selectedCheckBoxDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            }
        }
        // Clears the other two routing flags so the picked date reaches customDate. The picker
        // calls back only after the user picks, so setting the flag after show still works.
        customDateCheckBox.setOnCheckedChangeListener { _, b ->
            if (b) {
                isMarkupDialogShow = false
                dialogDateInspection = false
                datePickerDialog.show()
                isRecurringWorkOrder = true
                manageCheckBoxForNextRecurringByDate(
                        customDateCheckBox,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            } else {
                manageCheckBoxForNextRecurringByDate(
                        selectedCheckBoxDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            }
        }

        // Example: an interval of 3 with type MONTH and a start date gives a next date three
        // calendar months after that start.
        val interval = workOrder.intervalValue.toDouble()
        if (interval > 0) {
            if (workOrder.strStartDate != null) {
                nextReminderDateFromOriginal = addInterval(workOrder.strStartDate, interval, workOrder.intervalType)
                val startDateString = DateUtility.formatDate(
                        "MMM dd, yyyy, hh:mm a",
                        workOrder.strStartDate,
                        Locale.US
                )

                val nextDateString = DateUtility.formatDate(
                        "MMM dd, yyyy, hh:mm a",
                        nextReminderDateFromOriginal,
                        Locale.US
                )
                // Label such as "<next date>  3  <type> from <start> ( Your original start date
                // )", with both dates as "MMM dd, yyyy, hh:mm a".
                checkBoxNextDate.text = (nextDateString + "  " + formatter.formatToDecimal(interval) + "  " + workOrder.intervalType.value + " from " + startDateString + " ( Your original start date )")

                manageCheckBoxForNextRecurringByDate(
                        checkBoxNextDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            } else {
                // Without a start date the original-date box is still preselected, but its label
                // and nextReminderDateFromOriginal stay unset.
                manageCheckBoxForNextRecurringByDate(
                        checkBoxNextDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            }

            // Counted from the moment the dialog opened, not from the completion time the user may
            // pick later.
            nextReminderDateFromToday = addInterval(Calendar.getInstance().time, interval, workOrder.intervalType)

            todayDate = Calendar.getInstance().time

            checkBoxTodayDate.text = DateUtility.formatDate(nextReminderDateFromToday)
            val nextDateString = DateUtility.formatDate(
                    "MMM dd, yyyy, hh:mm a",
                    nextReminderDateFromToday,
                    Locale.US
            )

            val todayDateString = DateUtility.formatDate(
                    "MMM dd, yyyy, hh:mm a",
                    todayDate,
                    Locale.US

            )
            checkBoxTodayDate.text = (nextDateString + ' ' + formatter.formatToDecimal(interval) + ' ' + workOrder.intervalType.value
                    + " from " + todayDateString + " ( Today's date ) ")

        } else {
            // A zero or negative interval hides all next-date options, and markCompletedConfirm
            // then sends an empty next start date.
            recurringGroup.visibility = View.GONE
        }
        // Both labels open the date-then-time picker, which writes the label, updates start or
        // completion and recalculates the elapsed time.
        txtStartDateTimeValue.setOnClickListener { mView -> showDateTimePickerMarkAsComplete(mView as TextView) }
        txtCompletionDateTimeValue.setOnClickListener { mView -> showDateTimePickerMarkAsComplete(mView as TextView) }
        btnCancel.setOnClickListener { dialog.dismiss() }
        // Both labels must be filled. The sheet then closes, the chosen dates and duration are
        // written into workOrder, and markCompletedConfirm validates and posts.
        btnSubmit.setOnClickListener { v ->
            val startDateString = txtStartDateTimeValue.text.toString()
            val completionString = txtCompletionDateTimeValue.text.toString()
            if (TextUtils.isEmpty(startDateString)) {
                Utility.showAlert(resources.getString(R.string.enter_start_date), requireContext())
            } else if (TextUtils.isEmpty(completionString)) {
                Utility.showAlert(resources.getString(R.string.enter_completion_date), requireContext())
            } else {
                dialog.dismiss()
                // isRecurringWorkOrder only becomes true once the custom-date box has been
                // checked, so the next date is copied into workOrder only in that case.
                if (isRecurringWorkOrder) {
                    if (checkBoxNextDate.isChecked) {
                        if (workOrder.strStartDate != null) {
                            workOrder.nextRecurringDate = nextReminderDateFromOriginal
                        }
                    } else if (selectedCheckBoxDate === checkBoxTodayDate) {
                        if (workOrder.strStartDate != null) {
                            workOrder.nextRecurringDate = nextReminderDateFromToday
                        }
                    } else if (selectedCheckBoxDate === customDateCheckBox) {
                        workOrder.nextRecurringDate = customDate
                    }
                    isRecurringWorkOrder = false
                }
                workOrder.isOverDue = false
                // The labels are parsed back into dates, so what is sent matches the text shown,
                // to the minute.
                workOrder.strStartDate = Formatter.converStringIntoDate(txtStartDateTimeValue.text.toString())
                workOrder.completionDate = Formatter.converStringIntoDate(txtCompletionDateTimeValue.text.toString())
                // Read from contentDescription and tag of the total-time view; both must hold
                // integer text, or toInt throws NumberFormatException.
                workOrder.days =
                        txtTotalTimeToCompleteValue.contentDescription.toString().toInt()
                workOrder.months =
                        txtTotalTimeToCompleteValue.tag.toString().toInt()
                // Overdue only when a next recurring date exists and lies before now; a null date
                // gives false.
                workOrder.isOverDue = workOrder.nextRecurringDate?.before(Calendar.getInstance().time) == true
                workOrder.isComplete = true
                // interval.toLong() truncates, so an interval of 0.5 becomes 0 and no next start
                // date is sent.
                markCompletedConfirm(dialog, txtStartDateTimeValue, txtCompletionDateTimeValue, this, workOrder, vehicle,
                        interval.toLong(), checkBoxNextDate, checkBoxTodayDate, v)
            }
        }
        dialog.window!!.attributes = layoutParams
        dialog.show()
    }

    /**
     * Checks that start is before completion, then builds the completion request. When the start
     * label is empty it asks for confirmation first; both paths post "completeWorkOrder" with the
     * same fields.
     */
    private fun markCompletedConfirm(
        dialog: Dialog,
        txtStartDateTimeValue: TextView,
        txtCompletionValue: TextView,
        frag: WorkOrderFrag,
        workOrder: WorkOrder,
        vehicle: Vehicle,
        lastIDR: Long,
        generateRepair: CheckBox,
        cbTodayDate: CheckBox,
        view: View
    ) {
        dialog.dismiss()
        if (!TextUtils.isEmpty(txtStartDateTimeValue.text.toString()) && !TextUtils.isEmpty(
                txtCompletionValue.text.toString()
            )
        ) {
            val startDate: Date = DateUtility.formatDate(
                "MMM dd, yyyy, hh:mm a", txtStartDateTimeValue.text.toString()
            )
            val compDate: Date = DateUtility.formatDate(
                "MMM dd, yyyy, hh:mm a", txtCompletionValue.text.toString()
            )
            // Equal times are rejected too: a start and completion in the same minute parse to the
            // same value and show the alert.
            if (startDate.time >= compDate.time) {
                val alert: String = resources.getString(R.string.alert)
                val startDateTimeShouldBeLess: String =
                    resources.getString(R.string.start_date_time_should_be_less)
                showAlertMessage(alert, startDateTimeShouldBeLess)
                return
            }
        }
        if (TextUtils.isEmpty(txtStartDateTimeValue.text.toString())) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            builder.setTitle(resources.getString(R.string.alert))
            builder.setMessage(resources.getString(R.string.if_you_leave_start_date))
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialoged, which ->
                        if (frag.sessionManager!!.isOAuthTokenValid()) {
                            val oAuthToken = frag.sessionManager!!.getOAuthToken(false)
                            val params: MutableMap<String, String> = HashMap()
                            params["token"] = oAuthToken
                            val deviceId: String = frag.sessionManager!!.getDeviceId()
                            params["device_id"] = deviceId
                            params["work_order_id"] = workOrder.getCloudId().toString()
                            params["vehicle_id"] = vehicle.getVehicleId().toString()
                            params["start_time"] = txtStartDateTimeValue.text.toString()
                            params["compilation_time"] = txtCompletionValue.text.toString()
                            params["reminder_id"] = ""
                            params["next_reminder_date"] = ""
                            params["next_reminder_odometer"] = ""
                            // Only a positive interval sends a next start date. The original-date
                            // box wins, then the today box, and otherwise customDate.
                            if (lastIDR > 0) {
                                if (generateRepair.isChecked()) {
                                    val formattedDate: String = DateUtility.formatDate(
                                        "MMM dd, yyyy", frag.nextReminderDateFromOriginal
                                    )
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                } else if (cbTodayDate.isChecked()) {
                                    val formattedDate: String = DateUtility.formatDate(
                                        "MMM dd, yyyy", frag.nextReminderDateFromToday
                                    )
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                } else {
                                    val formattedDate =
                                        DateUtility.formatDate("MMM dd, yyyy", frag.customDate)
                                    params["next_start_date_for_new_work_order"] = formattedDate
                                }
                            } else {
                                params["next_start_date_for_new_work_order"] = ""
                            }
                            params["inspection_id"] = ""
                            params["fiexd_issues_date"] = ""
                            params["issues_notes"] = ""
                            params["name"] = ""
                            params["issues_electronic_signature"] = ""
                            params["clear_for_use"] = ""
                            params["mark_issues_resolved"] = ""
                            params["inspection_status"] = ""
                            // Sent as given; the parameter is declared MutableMap<String, String>.
                            params["cost_info_id"] = workOrder.getCostInfoId()
                            //Adding to send current apk version
                            params["app_version_code"] =
                                BuildConfig.VERSION_CODE.toString()
                            // The indicator stays up until onResponse handles "completeWorkOrder".
                            frag.activityIndicator!!.showWithMessage(R.string.saving_your_record)
                            frag.requestMaker!!.postRequest(
                                "completeWorkOrder", null, params, null
                            )
                        } else {
                            frag.activityIndicator!!.dismiss()
                        }
                    })
            val alert: AlertDialog = builder.create()
            alert.show()
        } else {
            if (frag.sessionManager!!.isOAuthTokenValid()) {
                val oAuthToken = frag.sessionManager!!.getOAuthToken(false)
                val params: MutableMap<String, String> = HashMap()
                params["token"] = oAuthToken
                val deviceId: String = frag.sessionManager!!.getDeviceId()
                params["device_id"] = deviceId
                params["work_order_id"] = workOrder.getCloudId().toString()
                params["vehicle_id"] = vehicle.getVehicleId().toString()
                params["start_time"] = txtStartDateTimeValue.text.toString()
                params["compilation_time"] = txtCompletionValue.text.toString()
                params["reminder_id"] = ""
                params["next_reminder_date"] = ""
                if (lastIDR > 0) {
                    if (generateRepair.isChecked()) {
                        // Without a start date on the work order this date was never computed, so
                        // it is derived here from the start label plus the interval.
                        if (!frag::nextReminderDateFromOriginal.isInitialized) {
                            frag.nextReminderDateFromOriginal = addInterval(
                                DateUtility.formatDate("MMM dd, yyyy, hh:mm a", txtStartDateTimeValue.text.toString()),
                                workOrder.intervalValue.toDouble(), workOrder.intervalType
                            )
                        }
                        val formattedDate: String = DateUtility.formatDate(
                            "MMM dd, yyyy", frag.nextReminderDateFromOriginal
                        )
                        params["next_start_date_for_new_work_order"] = formattedDate
                    } else if (cbTodayDate.isChecked()) {
                        val formattedDate: String = DateUtility.formatDate(
                            "MMM dd, yyyy", frag.nextReminderDateFromToday
                        )
                        params["next_start_date_for_new_work_order"] = formattedDate
                    } else {
                        val formattedDate: String =
                            DateUtility.formatDate("MMM dd, yyyy", frag.customDate)
                        params["next_start_date_for_new_work_order"] = formattedDate
                    }
                } else {
                    params["next_start_date_for_new_work_order"] = ""
                }
                params["next_reminder_odometer"] = ""
                params["inspection_id"] = ""
                params["fiexd_issues_date"] = ""
                params["issues_notes"] = ""
                params["name"] = ""
                params["issues_electronic_signature"] = ""
                params["clear_for_use"] = ""
                params["mark_issues_resolved"] = ""
                params["inspection_status"] = ""
                params["cost_info_id"] = workOrder.getCostInfoId()
                //Adding to send current apk version
                params["app_version_code"] =
                    BuildConfig.VERSION_CODE.toString()
                frag.activityIndicator!!.showWithMessage(R.string.saving_your_record)
                frag.requestMaker!!.postRequest("completeWorkOrder", null, params, null)
            } else {
                frag.activityIndicator!!.dismiss()
            }
        }
    }

    /**
     * DAY adds 24·interval hours, so 1.5 becomes 36 hours. MONTH adds the whole part of interval
     * in months, so 2.7 becomes 2. YEAR adds 12·interval months, so 1.5 becomes 18. Any other type
     * returns the date unchanged.
     */
    private fun addInterval(date: Date, interval: Double, intervalType: IntervalType): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        if (intervalType == IntervalType.DAY) {
            cal.add(Calendar.HOUR_OF_DAY, (24 * interval).toInt())
        } else if (intervalType == IntervalType.MONTH) {
            cal.add(Calendar.MONTH, interval.toInt())
        } else if (intervalType == IntervalType.YEAR) {
            cal.add(Calendar.MONTH, (12 * interval).toInt())
        }
        return cal.time
    }

    /**
     * Shows completion minus start. Example: 93,784,000 ms is 93,784 s, which is 1,563 min, 26 h
     * and 1 day, shown as "1 days 2 hours 3 minute". Fractions below a minute are dropped.
     */
    private fun calculateDayTime() {
        val completionDate: Long = completion
        val StartDate: Long = start
        val dayTime: Long = completionDate - StartDate
        // No start time picked yet
        if (StartDate.toInt() == 0) return
        txtTotalTimeToCompleteValue.visibility = View.GONE
        // A completion at or before the start shows a message in the first view and hides the
        // duration.
        if (dayTime == 0L || dayTime < 0) {
            txtTotalTimeToCompleteValue.visibility = View.VISIBLE
            txtTotalTimeToCompleteValue.text =
                resources.getString(R.string.completion_date_time)
            txtTotalTimeToCompleteValue2.visibility = View.GONE
        } else {
            val diff: Long = dayTime / 1000
            val min = diff / 60 // Convert seconds to minutes
            val hours = min / 60 // Convert minutes to hours
            val days = hours / 24 // Convert hours to days
            var calculatedTime: String = ""
            calculatedTime = if (days > 0) {
                days.toString() + " days " + hours % 24 + " hours " + min % 60 + " minute "
            } else {
                (hours % 24).toString() + " hours " + min % 60 + " minute "
            }
            txtTotalTimeToCompleteValue2.text = calculatedTime
            txtTotalTimeToCompleteValue2.visibility = View.VISIBLE
        }
    }

    /**
     * Opens a date picker and then a time picker, both starting at now. The result updates this
     * label and start or completion, chosen by the view's id.
     */
    fun showDateTimePickerMarkAsComplete(textView: TextView) {
        val currentDate = Calendar.getInstance()
        val date = Calendar.getInstance()
        DatePickerDialog(
            requireContext(), { view, year, monthOfYear, dayOfMonth ->
                date[year, monthOfYear] = dayOfMonth
                TimePickerDialog(
                    requireContext(), { view, hourOfDay, minute ->
                        date[Calendar.HOUR_OF_DAY] = hourOfDay
                        date[Calendar.MINUTE] = minute
                        textView!!.text =
                            DateUtility.formatDate("MMM dd, yyyy, hh:mm a", date.time)
                        if (textView.id == R.id.txtStartDateTimeValue) {
                            start = date.timeInMillis
                        } else if (textView.id == R.id.txtCompletionValue) {
                            completion = date.timeInMillis //completion Time
                        }
                        calculateDayTime()
                    }, currentDate[Calendar.HOUR_OF_DAY], currentDate[Calendar.MINUTE], false
                ).show()
            }, currentDate[Calendar.YEAR], currentDate[Calendar.MONTH], currentDate[Calendar.DATE]
        ).show()
    }

    /**
     * Non-cancelable alert with a single OK button that only closes it.
     */
    internal fun showAlertMessage(title: String?, message: String?) {
        val builder: androidx.appcompat.app.AlertDialog.Builder =
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle(title).setMessage(message).setCancelable(false)
        // Add the buttons.
            .setPositiveButton(
                resources.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
        val alert: androidx.appcompat.app.AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Asks whether to create a service record. Yes stores the vehicle id in the session and opens
     * ServiceDetail in ADD mode, prefilled from workOrder, so workOrder and vehicle must already
     * be set.
     */
    private fun showCreateNewServiceRecordAlert(title: String, message: String) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val textViewTitle = TextView(requireContext())
        textViewTitle.setPadding(5, 10, 5, 5)
        textViewTitle.text = title
        textViewTitle.textSize = 20f
        textViewTitle.setTextColor(Color.BLACK)
        textViewTitle.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        alertDialogBuilder
            .setCustomTitle(textViewTitle)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                // Opens a new service record prefilled from this work order
                sessionManager.vehicleId = vehicle.vehicleId
                val intent: Intent = Intent(requireContext(), ServiceDetail::class.java)
                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD)
                intent.putExtra("KEY_SERVICE_TITLE", workOrder.title)
                intent.putExtra("KEY_WORK_ORDER_ID", workOrder.cloudId)
                intent.putExtra("KEY_WORK_ORDER_NUMBER", workOrder.workOrderNumber)
                intent.putExtra("INVENTORY_LIST", workOrder.inventoryParts as Parcelable)
                intent.putExtra("KEY_WORK_ORDER_NUMBER", workOrder.workOrderNumber)
                intent.putExtra("KEY_WORK_ORDER_ODOMETER", workOrder.odometer)
                // Starts without a transition animation because the pending transition is
                // overridden with zeros.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                activity?.overridePendingTransition(0, 0)
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Inspection form for marking issues fixed. The fixed-issues date defaults to now, Resolved
     * and Clear-for-use are exclusive, and the certify box, notes, name and signature are all
     * required before "inspectionIssuesResolved" is posted.
     */
    private fun takeActionOpenDialogInspection(){
        takeActionOpenDialogInspction= Dialog(requireContext(), R.style.AppTheme)
        takeActionOpenDialogInspction.setContentView(R.layout.take_action_dialog)
        takeActionOpenDialogInspction.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Fonts
        val regular = Utility.getMyriadProRegular(requireContext())
        val semiBold=Utility.getMyriadSemiBold(requireContext())
        // TextView
        val txtTakeActionHeading=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtTakeAction)
        val txtDateIssuesHaveBeenFixed=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtDateIssuesHaveBeenFixed)
        txtDateValue=takeActionOpenDialogInspction.findViewById(R.id.txtDateValue)
        val txtNotes=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtNotes)
        val edTxtNoteValue=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edTxtNoteValue)
        val txtName=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtName)
        val txtSignature=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtSignature)
        // ScrollView
        val scrollView=takeActionOpenDialogInspction.findViewById<ScrollView>(R.id.scrollView)

        txtTakeActionHeading.typeface=semiBold
        txtDateIssuesHaveBeenFixed.typeface=regular
        txtDateValue.typeface=regular
        txtNotes.typeface=regular
        edTxtNoteValue.typeface=regular
        txtName.typeface=regular
        txtSignature.typeface=regular
        // Uses the "yyyy-MM-dd HH:mm:ss" format, the same one the date-time picker writes back and
        // the request sends.
        val currentDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().time)
        txtDateValue.text=currentDate
        // CheckBox
        val cbMarkIssueResolve=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbMarkIssueResolve)
        val cbClearForUse=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbClearForUse)
        val cbCertify=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbCertify)
        cbMarkIssueResolve.typeface=regular
        cbClearForUse.typeface=regular
        cbCertify.typeface=regular
        // Marks Resolved as the remembered selection, so unchecking Clear-for-use later re-checks
        // Resolved.
        selectedCheckBoxOdometer=cbMarkIssueResolve
        cbMarkIssueResolve.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbMarkIssueResolve,cbClearForUse,cbMarkIssueResolve)
            }else{
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,cbClearForUse,cbMarkIssueResolve)
            }
        }
        cbClearForUse.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbClearForUse,cbClearForUse,cbMarkIssueResolve)
            }else{
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,cbClearForUse,cbMarkIssueResolve)
            }
        }
        cbCertify.setOnCheckedChangeListener { button, isChecked ->
            cbCertify.isChecked=isChecked
        }
        // EditText
        val edTxtName=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edTxtName)
        val edElectronicSignature=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edElectronicSignature)
        edTxtName.typeface=regular
        edElectronicSignature.typeface=regular
        // Buttons
        val btnCancel=takeActionOpenDialogInspction.findViewById<Button>(R.id.btnCancel)
        val btnSubmit=takeActionOpenDialogInspction.findViewById<Button>(R.id.btnSubmit)
        btnCancel.typeface=regular
        btnSubmit.typeface=regular
        // Setting dialogDateInspection makes showDateTimePicker start at now and write the picked
        // time back into txtDateValue.
        txtDateValue.setOnClickListener {
            dialogDateInspection=true
            showDateTimePicker()
        }
        // Actions
        btnCancel.setOnClickListener {
            takeActionOpenDialogInspction.dismiss()
        }
        btnSubmit.setOnClickListener {
            if (!cbCertify.isChecked){
                showAlertMessage(requireContext().getString(R.string.alert),requireContext().getString(R.string.must_certify))
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edTxtNoteValue.text.toString())) {
                edTxtNoteValue.error = resources.getString(R.string.notes_is_required)
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edTxtName.text.toString())) {
                edTxtName.error = resources.getString(R.string.name_is_required)
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edElectronicSignature.text.toString())) {
                edElectronicSignature.error = resources.getString(R.string.signature_is_required)
                return@setOnClickListener
            }
            else if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (sessionManager.isOAuthTokenValid) {
                    val token: String = sessionManager.getOAuthToken(false)
                    val dict = HashMap<String,String>()
                    dict.put("token",token)
                    dict.put("device_id",sessionManager.deviceId)
                    dict.put("vehicle_id",vehicle.vehicleId.toString())
                    dict.put("inspection_id",workOrder.inspectionId.toString())
                    dict.put("issues_checkbox","1")
                    dict.put("fiexd_issues_date",txtDateValue.text.toString())
                    dict.put("issues_notes",edTxtNoteValue.text.toString())
                    dict.put("name",edTxtName.text.toString())
                    dict.put("issues_electronic_signature",edElectronicSignature.text.toString())
                    // The two boxes are exclusive, so at most one inspection_status is sent; with
                    // neither checked, the key is left out.
                    if (cbClearForUse.isChecked){
                        dict.put("clear_for_use","1")
                        dict.put("inspection_status", InspectionStatus.CLEARED_FOR_USE.value)
                    }
                    else{
                        dict.put("clear_for_use","0")
                    }
                    if (cbMarkIssueResolve.isChecked){
                        dict.put("mark_issues_resolved","1")
                        dict.put("inspection_status", InspectionStatus.ISSUES_RESOLVED.value)
                    }
                    else{
                        dict.put("mark_issues_resolved","0")
                    }
                    dict.put("lang", sessionManager.defaultLanguage )
                    takeActionOpenDialogInspction.dismiss()
                    activityIndicator.showWithMessage(resources.getString(R.string.saving_your_record))
                    // onResponse has no branch for this tag, so the reply only dismisses the
                    // indicator.
                    requestMaker.postRequest(
                        "inspectionIssuesResolved",
                        RequestMaker.ResponseType.JSON, null, dict, null)
                } else {
                    activityIndicator.dismiss()
                }
            }
        }
        takeActionOpenDialogInspction.show()
    }

    // Keeps the two checkboxes mutually exclusive, checking the selected one
    private fun manageCheckBoxForNextRecurringByOdometer(selectedCheckBox:CheckBox, cbClearForUse: CheckBox, cbMarkIssueResolve: CheckBox) {
        selectedCheckBoxOdometer=selectedCheckBox
        if (selectedCheckBox.id==cbClearForUse.id){
            cbClearForUse.isChecked=true
            cbMarkIssueResolve.isChecked=false
        }
        else if ( selectedCheckBox.id==cbMarkIssueResolve.id){
            cbClearForUse.isChecked=false
            cbMarkIssueResolve.isChecked=true
        }
    }

    // Lets the user pick the next date and odometer of a recurring reminder;
    // a reminder that does not recur is completed right away.
    private fun openMarkCompleteDialog() {
        // Uses only the first reminder, so the list must not be empty. A reminder with no month
        // and no distance interval is completed at once, with empty next values.
        val nextReminderDays = workOrder.workOrderReminderList[0].everyMonths.toDouble()
        val nextReminderOdometer = workOrder.workOrderReminderList[0].everyKilometers
        if (nextReminderDays == 0.0 && nextReminderOdometer == 0.0) {
            completeReminder("", "")
            return
        }
        markCompleteDialog = Dialog(this.requireContext(), R.style.AppTheme)
        markCompleteDialog.setContentView(R.layout.mark_as_complete_layout)
        markCompleteDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val txtCurrentOdometer = markCompleteDialog.findViewById<View>(R.id.txtCurrentOdometer) as TextView
        val txtCustomOdometer = markCompleteDialog.findViewById<View>(R.id.txtCustomOdometer) as TextView
        val txtCustomDate = markCompleteDialog.findViewById<View>(R.id.txtCustomDate) as TextView
        edTxtCurrentOdometer = markCompleteDialog.findViewById<View>(R.id.edTxtCurrentOdometer) as EditText
        val edTxtCustomOdometer = markCompleteDialog.findViewById<View>(R.id.edTxtCustomOdometer) as EditText
        btnSaveOdometer = markCompleteDialog.findViewById<View>(R.id.btnSaveOdometer) as Button
        cbCustomDate = markCompleteDialog.findViewById<View>(R.id.cbCustomDate) as CheckBox
        val cbCustomOdometer = markCompleteDialog.findViewById<View>(R.id.cbCustomOdometer) as CheckBox
        val lltCustomDate = markCompleteDialog.findViewById<View>(R.id.lltCustomDate) as LinearLayout
        val txtMarkCompleteMessage1 = markCompleteDialog.findViewById<View>(R.id.txtMarkCompleteMessage1) as TextView
        val txtMarkCompleteMessage2 = markCompleteDialog.findViewById<View>(R.id.txtMarkCompleteMessage2) as TextView
        txtMarkCompleteMessage1.text = resources.getString(R.string.set_next_reminder)
        txtMarkCompleteMessage2.text = resources.getString(R.string.set_next_reminder_info)

        val lltMarkCompleteByDate = markCompleteDialog.findViewById<View>(R.id.lltMarkCompleteByDate) as LinearLayout
        val txtMarkCompleteMessage3 = markCompleteDialog.findViewById<View>(R.id.txtMarkCompleteMessage3) as TextView
        val lltCompleteByOriginalDate =
            markCompleteDialog.findViewById<View>(R.id.lltCompleteByOriginalDate) as LinearLayout
        val cbCompleteByOriginalDate =
            markCompleteDialog.findViewById<View>(R.id.cbCompleteByOriginalDate) as CheckBox
        val txtCompleteByOriginalDate =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByOriginalDate) as TextView
        val txtCompleteByOriginalDateLabel =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByOriginalDateLabel) as TextView
        val cbCompleteByTodayDate = markCompleteDialog.findViewById<View>(R.id.cbCompleteByTodayDate) as CheckBox
        val txtCompleteByTodayDate = markCompleteDialog.findViewById<View>(R.id.txtCompleteByTodayDate) as TextView
        val txtCompleteByTodayDateLabel = markCompleteDialog.findViewById<View>(R.id.txtCompleteByTodayDateLabel) as TextView
        val lltMarkCompleteByOdometer =
            markCompleteDialog.findViewById<View>(R.id.lltMarkCompleteByOdometer) as LinearLayout
        val txtMarkCompleteMessage4 = markCompleteDialog.findViewById<View>(R.id.txtMarkCompleteMessage4) as TextView
        val lltCompleteByOriginalOdometer =
            markCompleteDialog.findViewById<View>(R.id.lltCompleteByOriginalOdometer) as LinearLayout
        val cbCompleteByOriginalOdometer =
            markCompleteDialog.findViewById<View>(R.id.cbCompleteByOriginalOdometer) as CheckBox
        val txtCompleteByOriginalOdometer =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByOriginalOdometer) as TextView
        val txtCompleteByOriginalOdometerLabel =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByOriginalOdometerLabel) as TextView
        val cbCompleteByCurrentOdometer =
            markCompleteDialog.findViewById<View>(R.id.cbCompleteByCurrentOdometer) as CheckBox
        val txtCompleteByCurrentOdometer =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByCurrentOdometer) as TextView
        val txtCompleteByCurrentOdometerLabel =
            markCompleteDialog.findViewById<View>(R.id.txtCompleteByCurrentOdometerLabel) as TextView
        val btnCancel = markCompleteDialog.findViewById<View>(R.id.btnCancel) as Button
        val btnMarkAsCompleted = markCompleteDialog.findViewById<View>(R.id.btnMarkAsCompleted) as Button


        val font = Utility.getMyriadProRegular(requireContext())
        txtMarkCompleteMessage1.setTypeface(font)
        txtMarkCompleteMessage2.setTypeface(font)
        txtMarkCompleteMessage3.setTypeface(font)
        cbCompleteByOriginalDate.setTypeface(font)
        txtCompleteByOriginalDate.setTypeface(font)
        txtCompleteByOriginalDateLabel.setTypeface(font)
        cbCompleteByTodayDate.setTypeface(font)
        txtCompleteByTodayDate.setTypeface(font)
        txtCompleteByTodayDateLabel.setTypeface(font)
        txtMarkCompleteMessage4.setTypeface(font)
        cbCompleteByOriginalOdometer.setTypeface(font)
        txtCompleteByOriginalOdometer.setTypeface(font)
        txtCompleteByOriginalOdometerLabel.setTypeface(font)
        cbCompleteByCurrentOdometer.setTypeface(font)
        txtCompleteByCurrentOdometer.setTypeface(font)
        txtCompleteByCurrentOdometerLabel.setTypeface(font)
        btnCancel.setTypeface(font)
        btnMarkAsCompleted.setTypeface(font)
        txtCurrentOdometer.setTypeface(font)
        txtCustomOdometer.setTypeface(font)
        txtCustomDate.setTypeface(font)
        edTxtCurrentOdometer.setTypeface(font)
        edTxtCustomOdometer.setTypeface(font)
        cbCustomDate.setTypeface(font)
        cbCustomOdometer.setTypeface(font)
        var sDate: String

        val cal = Calendar.getInstance()
        // The custom-date box starts labelled with today's date, and datePickerListener overwrites
        // it.
        sDate = DateUtility.formatDate("MMM dd, yyyy", cal.time)
        cbCustomDate.text = sDate


        // Both the row and its label check the custom box and route the next pick here through
        // isMarkupDialogShow.
        lltCustomDate.setOnClickListener {
            datePickerDialog.show()
            isMarkupDialogShow = true
            cbCustomDate.isChecked = true
            cbCompleteByOriginalDate.isChecked = false
            cbCompleteByTodayDate.isChecked = false
        }
        txtCustomDate.setOnClickListener {
            datePickerDialog.show()
            isMarkupDialogShow = true
            cbCustomDate.isChecked = true
            cbCompleteByOriginalDate.isChecked = false
            cbCompleteByTodayDate.isChecked = false
        }
        edTxtCustomOdometer.setOnClickListener(
            WorkOrderFragCustomOdometerClickListener(this,
                cbCustomOdometer, cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer,edTxtCustomOdometer)
        )

        var string: String
        sDate = formatter.formatToDecimal(vehicle.odometer, "")
        edTxtCurrentOdometer.setText(sDate)
        // Editing is enabled once, and only with edit permission. The click listener is removed
        // and grouping is stripped so the raw number can be edited.
        edTxtCurrentOdometer.setOnClickListener {
            if (hasEditPermission(vehicle)) {
                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                edTxtCurrentOdometer.isFocusable = true
                edTxtCurrentOdometer.isFocusableInTouchMode = true
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                edTxtCurrentOdometer.setOnClickListener(null)
                edTxtCurrentOdometer.requestFocus()
                edTxtCurrentOdometer.setText(
                    formatter.removeGrouping(edTxtCurrentOdometer.text.toString())
                )
                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
            }
        }

        // Toggles edit mode through the button's visibility. The text is read before the toggle,
        // so both branches use the value as it was when tapped.
        btnSaveOdometer.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hasAddOrEditPermission(vehicle)) {
                    val string = edTxtCurrentOdometer.text.toString()
                    if (btnSaveOdometer.visibility == View.VISIBLE) {
                        btnSaveOdometer.visibility = View.INVISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite)
                        edTxtCurrentOdometer.isFocusable = false
                        edTxtCurrentOdometer.isFocusableInTouchMode = false
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_pencil, 0)
                        // Passing this same listener back means the next tap on the field runs
                        // this handler again, which re-enters edit mode.
                        edTxtCurrentOdometer.setOnClickListener(this)
                        if (NumberUtils.isNumber(string)) {
                            edTxtCurrentOdometer.setText(formatter.formatToDecimal(string.toDouble(), ""))
                        }
                    } else {
                        btnSaveOdometer.visibility = View.VISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                        edTxtCurrentOdometer.isFocusable = true
                        edTxtCurrentOdometer.isFocusableInTouchMode = true
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        edTxtCurrentOdometer.setOnClickListener(null)
                        edTxtCurrentOdometer.requestFocus()
                        edTxtCurrentOdometer.setText(formatter.removeGrouping(string))
                        edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
                    }
                    // Only a numeric value that differs from vehicle.odometer is posted; an equal
                    // value returns with the view already toggled.
                    if (NumberUtils.isNumber(string)) {
                        val currentOdometer = string.toDouble()
                        if (vehicle.odometer == currentOdometer) {
                            return
                        }
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            activityIndicator.showWithMessage(R.string.msg_updating_odometer)
                            if (sessionManager.isOAuthTokenValid()) {
                                val accessToken = sessionManager.getOAuthToken(false)
                                val params: MutableMap<String, String> = HashMap()
                                params["token"] = accessToken
                                params["device_id"] = sessionManager.deviceId
                                params["vehicle_id"] = vehicle.vehicleId.toString()
                                params["odometer"] = currentOdometer.toString()
                                requestMaker.postRequest(
                                    "updateVehicleOdometer",
                                    RequestMaker.ResponseType.JSON, null, params, null,
                                    WorkOrderFragOdometerUpdateListener(
                                        this@WorkOrderFrag, currentOdometer, nextReminderOdometer,
                                        cbCompleteByCurrentOdometer, txtCompleteByCurrentOdometer
                                    )
                                )
                            }
                        }
                    }
                }
            }}
        )

        string = resources.getString(R.string.set_next)
        var sNext = resources.getString(R.string.this_is_recuring_reminder)
        if (nextReminderDays > 0.0) {
            string += " " + resources.getString(R.string.reminder_date)
            sNext += " " + resources.getString(R.string.for_every) + " " +
                    formatter.formatToDecimal(nextReminderDays) + " " +
                    workOrder.workOrderReminderList[0].recurringEvery
            // Parses the reminder's nextDate with the "MMM dd, yyyy" pattern. A null result hides
            // the original-date option and preselects the from-today option.
            val originalDate =
                DateUtility.parseDate("MMM dd, yyyy", workOrder.workOrderReminderList[0].nextDate)
            if (originalDate != null) {
                val originCal = Calendar.getInstance()
                originCal.time = originalDate

                // recurringEvery is compared ignoring case. Example: every 2 YEAR adds 24 months,
                // while an unknown unit adds nothing and shows the original date itself.
                if (workOrder.workOrderReminderList[0].recurringEvery.equals("DAY", true))
                    originCal.add(Calendar.HOUR_OF_DAY, (nextReminderDays * 24.toDouble()).toInt())
                else if (workOrder.workOrderReminderList[0].recurringEvery.equals("MONTH", true))
                    originCal.add(Calendar.MONTH, nextReminderDays.toInt())
                else if (workOrder.workOrderReminderList[0].recurringEvery.equals("YEAR", true))
                    originCal.add(Calendar.MONTH, (nextReminderDays * 12).toInt())


                cbCompleteByOriginalDate.text = DateUtility.formatDate(originCal.time)
                txtCompleteByOriginalDate.text = formatter.formatToDecimal(nextReminderDays) + " " +
                        workOrder.workOrderReminderList[0].recurringEvery + " from " +
                        workOrder.workOrderReminderList[0].nextDate
                manageCheckBoxForNextRecurringByDate(
                    cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
                lltCompleteByOriginalDate.visibility = View.VISIBLE
            } else {
                manageCheckBoxForNextRecurringByDate(
                    cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
                lltCompleteByOriginalDate.visibility = View.GONE
            }

            // Same calculation from now; todayCal is then reset to now so the label shows the
            // starting point.
            var todayCal = Calendar.getInstance()
            if (workOrder.workOrderReminderList[0].recurringEvery.equals("DAY", true))
                todayCal.add(Calendar.HOUR_OF_DAY, (nextReminderDays * 24.toDouble()).toInt())
            else if (workOrder.workOrderReminderList[0].recurringEvery.equals("MONTH", true))
                todayCal.add(Calendar.MONTH, nextReminderDays.toInt())
            else if (workOrder.workOrderReminderList[0].recurringEvery.equals("YEAR", true))
                todayCal.add(Calendar.MONTH, (nextReminderDays * 12).toInt())
            val nxtRecDate =  todayCal.time
            todayCal = Calendar.getInstance()

            cbCompleteByTodayDate.text = DateUtility.formatDate(nxtRecDate)
            txtCompleteByTodayDate.text = formatter.formatToDecimal(nextReminderDays) + " " +
                    workOrder.workOrderReminderList[0].recurringEvery + " from " +
                    DateUtility.formatDate(todayCal.time)
            lltMarkCompleteByDate.visibility = View.VISIBLE
        } else
            lltMarkCompleteByDate.visibility = View.GONE

        // Example: a next odometer of 50,000 and a step of 5,000 offer 55,000. A next odometer of
        // 0 hides that option and preselects current odometer plus step.
        if (nextReminderOdometer > 0.0) {
            if (workOrder.workOrderReminderList[0].nextOdometer != 0.0) {
                val workOrderReminder = workOrder.workOrderReminderList[0]
                sDate = formatter.formatToDecimal(
                    workOrderReminder.nextOdometer + nextReminderOdometer)
                cbCompleteByOriginalOdometer.text = sDate
                txtCompleteByOriginalOdometer.text = String.format(
                    "[" + resources.getString(R.string.b2) + " %s]",
                    formatter.formatToDecimal(workOrderReminder.nextOdometer)
                )
                lltCompleteByOriginalOdometer.visibility = View.VISIBLE
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else {
                lltCompleteByOriginalOdometer.visibility = View.GONE
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            }
            sDate = formatter.formatToDecimal(vehicle.odometer + nextReminderOdometer)
            cbCompleteByCurrentOdometer!!.text = sDate
            txtCompleteByCurrentOdometer!!.text = String.format(
                "[" + resources.getString(R.string.b1) + " %s]",
                formatter.formatToDecimal(vehicle.odometer)
            )
            // With both intervals the message reads as date and odometer; with only distance it
            // names the odometer alone.
            if (nextReminderDays > 0.0) {
                string += " " + resources.getString(R.string.and_odometer)
                sNext += " " + resources.getString(R.string.or_every) + " " +
                        formatter.formatToDecimal(nextReminderOdometer) + " " +
                        vehicle.distanceUnit.name
            } else {
                string += resources.getString(R.string.odometerr)
                sNext += " " + resources.getString(R.string.for_every) + " " +
                        formatter.formatToDecimal(nextReminderOdometer) + " " +
                        vehicle.distanceUnit.name
            }
            lltMarkCompleteByOdometer.visibility = View.VISIBLE
        } else
            lltMarkCompleteByOdometer.visibility = View.GONE

        txtMarkCompleteMessage1.text = string
        txtMarkCompleteMessage2.text = sNext

        // Checking custom shows the shared picker with isMarkupDialogShow set; unchecking
        // re-checks the remembered box.
        cbCustomDate.setOnCheckedChangeListener { _, b ->
            if (b) {
                datePickerDialog.show()
                isMarkupDialogShow = true
                manageCheckBoxForNextRecurringByDate(cbCustomDate, cbCompleteByOriginalDate,
                    cbCompleteByTodayDate, cbCustomDate)
            } else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        cbCompleteByOriginalDate.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        cbCompleteByTodayDate.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            else
                manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate,
                    cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
        }
        // The custom odometer field becomes editable and gets the keyboard, with the cursor placed
        // at the end.
        cbCustomOdometer.setOnCheckedChangeListener { _, b ->
            if (b) {
                edTxtCustomOdometer.isFocusable = true
                edTxtCustomOdometer.isFocusableInTouchMode = true
                edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
                showKeyboard(this.requireContext(), edTxtCustomOdometer)
                manageCheckBoxForNextRecurringByOdometer(cbCustomOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        cbCompleteByOriginalOdometer.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        cbCompleteByCurrentOdometer.setOnCheckedChangeListener { _, b ->
            if (b)
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            else
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,
                    cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
        }
        btnCancel.setOnClickListener { markCompleteDialog!!.dismiss() }
        // The date comes from the original box if checked, else the today box, with custom taking
        // priority, and is passed through englishFormateDate twice. The odometer is picked the
        // same way and has grouping removed; a hidden section sends "".
        btnMarkAsCompleted.setOnClickListener {
            markCompleteDialog.dismiss()
            var nextReminderDate: String? = ""
            if (lltMarkCompleteByDate.visibility == View.VISIBLE) {
                nextReminderDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(
                    (if (cbCompleteByOriginalDate.isChecked) cbCompleteByOriginalDate.text
                        else cbCompleteByTodayDate.text).toString() ) )
                if (cbCustomDate.isChecked)
                    nextReminderDate = DateUtility.englishFormateDate(
                        DateUtility.englishFormateDate(cbCustomDate.text.toString())
                    )
            }
            var string = ""
            if (lltMarkCompleteByOdometer.visibility == View.VISIBLE) {
                string = (if (cbCompleteByOriginalOdometer.isChecked)
                    cbCompleteByOriginalOdometer.text
                else cbCompleteByCurrentOdometer.text).toString()
                if (cbCustomOdometer.isChecked)
                    string = edTxtCustomOdometer.text.toString()
            }
            val nextReminderOdometer = formatter.removeGrouping(string)
            if (nextReminderDate != null)
                completeReminder(nextReminderDate, nextReminderOdometer)
        }
        markCompleteDialog.setOnDismissListener { dialogInterface -> dialogInterface?.dismiss() }
        markCompleteDialog.show()
    }

    /**
     * With edit permission, selects the custom odometer option, unchecks the other two, and
     * focuses the field with the keyboard shown.
     */
    internal fun onMarkCompleteCustomOdometerClick(
        fragment: WorkOrderFrag,
        cbCustomOdometer: CheckBox,
        cbCompleteByCurrentOdometer: CheckBox,
        cbCompleteByOriginalOdometer: CheckBox,
        edTxtCustomOdometer: EditText,
        view: View
    ) {
        val vehicle = fragment.vehicle
        if (fragment.hasEditPermission(vehicle)) {
            cbCustomOdometer.isChecked = true
            cbCompleteByCurrentOdometer.isChecked = false
            cbCompleteByOriginalOdometer.isChecked = false
            edTxtCustomOdometer.isFocusable = true
            edTxtCustomOdometer.isFocusableInTouchMode = true
            val context = fragment.requireContext()
            fragment.showKeyboard(context, edTxtCustomOdometer)
            edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
        }
    }
    /**
     * Posts "completReminder" with the chosen next date and odometer; onResponse sends the reply
     * to parseMarkCompleteReminder. An invalid token only dismisses the indicator.
     */
    private fun completeReminder(next_reminder_date : String, next_reminder_odometer : String){
        if(sessionManager.isOAuthTokenValid) {
            val token: String = sessionManager.getOAuthToken(false)
            val arrHeader: MutableMap<String, String> = HashMap<String, String>()
            arrHeader["token"] = token
            arrHeader["device_id"] = sessionManager.deviceId
            arrHeader["reminder_id"] = workOrder.reminderId.toString() + ""
            arrHeader["vehicle_id"] = vehicle.vehicleId.toString() + ""
            arrHeader["next_reminder_date"] = next_reminder_date
            arrHeader["next_reminder_odometer"] = next_reminder_odometer
            arrHeader["lang"] = sessionManager.defaultLanguage
            activityIndicator.show()

            requestMaker.postRequest(
                "completReminder",
                RequestMaker.ResponseType.JSON,
                null,
                arrHeader,
                null
            )
        }else{
            activityIndicator.dismiss()
        }
    }


    /**
     * Assigns the field before changing checks: the programmatic unchecks fire the other boxes'
     * listeners, which pass the field back and so re-check the new selection. A box matching none
     * of the three ids changes nothing.
     */
    private fun manageCheckBoxForNextRecurringByDate(selectedCheckBox: CheckBox, cb1: CheckBox, cb2: CheckBox, cb3: CheckBox) {
        selectedCheckBoxDate = selectedCheckBox
        if (selectedCheckBox.id == cb1.id) {
            cb1.isChecked = true
            cb2.isChecked = false
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb2.id) {
            cb1.isChecked = false
            cb2.isChecked = true
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb3.id) {
            cb1.isChecked = false
            cb2.isChecked = false
            cb3.isChecked = true
        }
    }
    /**
     * Four-argument odometer version for the reminder dialog, with the same ordering reason as
     * manageCheckBoxForNextRecurringByDate.
     */
    private fun manageCheckBoxForNextRecurringByOdometer(selectedCheckBox: CheckBox, cb1: CheckBox, cb2: CheckBox, cb3: CheckBox) {
        selectedCheckBoxOdometer= selectedCheckBox
        if (selectedCheckBox.id == cb1.id) {
            cb1.isChecked = true
            cb2.isChecked = false
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb2.id) {
            cb1.isChecked = false
            cb2.isChecked = true
            cb3.isChecked = false
        } else if (selectedCheckBox.id == cb3.id) {
            cb1.isChecked = false
            cb2.isChecked = false
            cb3.isChecked = true
        }
    }

    /**
     * Focuses the field, then shows the keyboard through post so the request runs after the view
     * handles the focus change.
     */
    private fun showKeyboard(activityContext: Context, editText: EditText) {
        val imm = activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!editText.hasFocus()) {
            editText.requestFocus()
        }
        editText.post { imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED) }
    }
    /**
     * True only when the vehicle allows editing and the device is online or hasOfflinePermission
     * allows working offline.
     */
    fun hasEditPermission(vehicle: Vehicle): Boolean {
        if (vehicle.permission.isCanEdit) {
            // Check if the network is connected or if there is offline permission
            return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                vehicle
            )
        }
        return false // Return false if the member does not have edit rights
    }

    /**
     * Returns false only when offline work is not allowed and the vehicle is null or not
     * FLEET-owned. Otherwise it returns true and sets isErrorAlertAlreadyShown.
     */
    fun hasOfflinePermission(vehicle: Vehicle?): Boolean {
        if (!sessionManager.isOfflineAllowed &&
            (vehicle == null || vehicle.ownershipType != OwnershipType.FLEET)) {
            return false
        }

        if (!BaseApplication.networkUtility.isErrorAlertAlreadyShown) {
            BaseApplication.networkUtility.isErrorAlertAlreadyShown = true
        }

        return true
    }
    /**
     * Same rule as hasEditPermission, but for add rights; a null vehicle gives false.
     */
    fun hasAddPermission(vehicle: Vehicle?): Boolean {
        if (vehicle != null) {
            if (vehicle.permission.isCanAdd) {
                // Check if the network is connected or if there is offline permission
                return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                    vehicle
                )
            }
        }
        return false // Return false if the member does not have add rights
    }
    /**
     * Either add or edit rights pass, combined with the same online-or-offline rule.
     */
    fun hasAddOrEditPermission(vehicle: Vehicle?): Boolean {
        if (vehicle != null) {
            if (vehicle.permission.isCanAdd || vehicle.permission.isCanEdit) {
                // Check if the network is connected or if there is offline permission
                return BaseApplication.networkUtility.isNetworkConnected || hasOfflinePermission(
                    vehicle
                )
            }
        }
        return false // Return false if the member has neither add nor edit rights
    }
    /**
     * Chooses the starting date from the first flag set (issue, due or start date, falling back to
     * now), opens a date picker and then a time picker, and only the inspection flag writes a
     * result back.
     */
    fun showDateTimePicker() {
        val calendar = Calendar.getInstance()

        if (isIssueDateClick) {
            val strIssueDate = if (workOrder.strIssueDate != null) {
                workOrder.strIssueDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strIssueDate)
        } else if (isDueDateTimeClick) {
            val strDueDate = if (workOrder.strDueDate != null) {
                workOrder.strDueDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strDueDate)
        } else if (isStartTimeComplete) {
            val strStartDate = if (workOrder.strStartDate != null) {
                workOrder.strStartDate
            } else {
                calendar.getTime()
            }
            calendar.setTime(strStartDate)
        } else if (dialogDateInspection) {
            calendar.setTime(calendar.getTime())
        }

        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                calendar.set(year, monthOfYear, dayOfMonth)

                val timePickerDialog = TimePickerDialog(
                    requireContext(),
                    { _: TimePicker, hourOfDay: Int, minute: Int ->
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        // The clearing order differs from the starting-date order above:
                        // completion is checked second, before due and start.
                        if (isIssueDateClick) {
                            isIssueDateClick = false
                        } else if(isCompletionDateTime){
                            isCompletionDateTime = false
                        }else if (isDueDateTimeClick) {
                            isDueDateTimeClick = false
                        } else if (isStartTimeComplete) {
                            isStartTimeComplete = false
                        } else if (dialogDateInspection) {
                            dialogDateInspection = false
                            txtDateValue.text =
                                DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", calendar.time)
                        }
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false
                )
                timePickerDialog.show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    /**
     * Searchable list dialog for folders and vehicles with the title hidden. Clicks go to
     * onDropDownItemClick, which assumes the watcher shows the items whose lowercase text contains
     * the lowercase search, in itemList order.
     */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView,
        selector: String,
        filterType: String
    ) {
        val dropDownDialog = Dialog(requireContext(), R.style.datePickerDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.my_spiner_dialog_layout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }

        val etSearch = dropDownDialog.findViewById<EditText>(R.id.etSearch)
        val txtSpinnerTitle = dropDownDialog.findViewById<TextView>(R.id.txtSpinnerTitle)
        val txtNoRecordFound = dropDownDialog.findViewById<TextView>(R.id.txtNoRecordFound)
        val rltNoRecordFound = dropDownDialog.findViewById<RelativeLayout>(R.id.rltNoRecordFound)
        val imgClose = dropDownDialog.findViewById<ImageView>(R.id.imgClose)
        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        etSearch.apply {
            typeface = myriadSemiBold
            visibility = View.VISIBLE
        }

        txtSpinnerTitle.visibility = View.GONE

        txtNoRecordFound.typeface = myriadSemiBold
        txtSpinnerTitle.typeface = myriadSemiBold

        val listViewSpinner = dropDownDialog.findViewById<ListView>(R.id.listViewSpinner)
        val pickerAdapter = PickerAdapter(requireContext(), selectedItem, itemList)

        listViewSpinner.adapter = pickerAdapter

        listViewSpinner.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, view1: View, position: Int, id: Long ->
                onDropDownItemClick(
                    dropDownDialog,
                    etSearch,
                    itemList,
                    txt,
                    this@WorkOrderFrag,
                    filterType,
                    selector,
                    parent,
                    view1,
                    position,
                    id
                )
            }

        // The watcher filters pickerAdapter, and rltNoRecordFound is passed to it along with the
        // items.
        etSearch.addTextChangedListener(WorkOrderFragDropDownSearchWatcher(pickerAdapter, itemList, rltNoRecordFound))

        imgClose.setOnClickListener { view: View ->
            onDropDownCloseClick(etSearch, dropDownDialog, view)
        }

        dropDownDialog.show()
    }

    private fun openDialog(filterType: String, itemList: List<String>, txt: TextView, selector: String) {

        val dropDownDialog = Dialog(requireActivity())
        dropDownDialog.setContentView(R.layout.custom_spinner_dialog)
        dropDownDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dropDownDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val list = dropDownDialog.findViewById<ListView>(R.id.list)
        val text = dropDownDialog.findViewById<EditText>(R.id.edit_text)
        val cancel = dropDownDialog.findViewById<TextView>(R.id.cancel)

        dropDownDialog.show()

        list.adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, itemList)

        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, n: Int, n2: Int, n3: Int) {}

            override fun onTextChanged(charSequence: CharSequence, n: Int, n2: Int, n3: Int) {
                (list.adapter as? ArrayAdapter<*>)?.filter?.filter(charSequence)
            }
        })

        cancel.setOnClickListener {
            if (TextUtils.isEmpty(text.text.toString())) {
                dropDownDialog.dismiss()
            } else {
                text.text.clear()
            }
        }

        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, i, l ->
            dropDownDialog.dismiss()

            if (!TextUtils.isEmpty(text.text.toString())) {
                // The position refers to the filtered list, so rebuild it to find the picked item
                val list2 = ArrayList<String>()
                for (itemName in itemList) {
                    val lowerCase = itemName.lowercase(Locale.ROOT)
                    val lowerCase2 = text.text.toString().lowercase(Locale.ROOT)
                    if (lowerCase.contains(lowerCase2)) {
                        list2.add(itemName)
                    }
                }
                val spinnerName: String = list2[i]
                txt.text = itemList[itemList.indexOf(spinnerName)]
                selectedItem = itemList[itemList.indexOf(spinnerName)]

                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = spinnerName
                } else if (filterType == "VEHICLE") {
                    sessionManager.filterVehicle = spinnerName
                }

                val index = itemList.indexOf(spinnerName)
                folderId = dasboard.folderList.firstOrNull { it.folderName === itemList[index] }?.folderId.toString()
                vehicleId = dasboard.vehicleList.firstOrNull { itemList[index] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()

            } else {
                txt.text = itemList[i]
                selectedItem = itemList[i]

                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = itemList[i]
                } else if (filterType == "VEHICLE") {
                    sessionManager.filterVehicle = itemList[i]
                }

                folderId = dasboard.folderList.firstOrNull { it.folderName === itemList[i] }?.folderId.toString()
                vehicleId = dasboard.vehicleList.firstOrNull { itemList[i] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()
            }
            try {
                // A non-empty selector means the list holds the date range types, in enum order
                if (selector.isNotEmpty()) {
                    fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[i]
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

    }

    /**
     * Handles the pick of a folder or vehicle in the drop-down dialog of openDialog: with a
     * search text the position refers to the filtered list, so the picked item is found in it.
     */
    private fun onDropDownItemClick(
        dropDownDialog: Dialog,
        text: EditText,
        itemList: List<String>,
        txt: TextView,
        fragment: WorkOrderFrag,
        filterType: String,
        selector: String,
        parent: AdapterView<*>,
        view: View,
        i: Int,
        l: Long
    ) {
        // Example: items [Alpha, Beta, Alphorn] with search "alp" rebuild [Alpha, Alphorn], so
        // position 1 means Alphorn.
        dropDownDialog.dismiss()

        if (!TextUtils.isEmpty(text.text.toString())) {
            val list2 = ArrayList<String>()
            for (itemName in itemList) {
                val lowerCase = itemName.lowercase(Locale.ROOT)
                val lowerCase2 = text.text.toString().lowercase(Locale.ROOT)
                if (lowerCase.contains(lowerCase2)) {
                    list2.add(itemName)
                }
            }
            val spinnerName: String = list2[i]
            txt.text = itemList[itemList.indexOf(spinnerName)]
            fragment.selectedItem = itemList[itemList.indexOf(spinnerName)]

            if (filterType == "FOLDER") {
                fragment.sessionManager.filterFolder = spinnerName
            } else if (filterType == "VEHICLE") {
                fragment.sessionManager.filterVehicle = spinnerName
            }

            val index = itemList.indexOf(spinnerName)
            fragment.folderId = fragment.dasboard.folderList.firstOrNull { it.folderName == itemList[index] }?.folderId.toString()
            fragment.vehicleId = fragment.dasboard.vehicleList.firstOrNull { itemList[index] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()

        } else {
            txt.text = itemList[i]
            fragment.selectedItem = itemList[i]

            if (filterType == "FOLDER") {
                fragment.sessionManager.filterFolder = itemList[i]
            } else if (filterType == "VEHICLE") {
                fragment.sessionManager.filterVehicle = itemList[i]
            }

            // Both ids are looked up from the same picked text, so the one that doesn't match
            // becomes "null". The submit and resume requests send "0" for the other scope instead.
            fragment.folderId = fragment.dasboard.folderList.firstOrNull { it.folderName == itemList[i] }?.folderId.toString()
            fragment.vehicleId = fragment.dasboard.vehicleList.firstOrNull { itemList[i] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()
        }
        try {
            // A non-empty selector means the list holds the date range types, in enum order
            if (selector.isNotEmpty()) {
                fragment.fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[i]
                if (fragment.fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                    fragment.constraintCustomRange.visibility = View.VISIBLE
                } else {
                    fragment.etFromDate.setText("")
                    fragment.etToDate.setText("")
                    fragment.constraintCustomRange.visibility = View.GONE
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Close button of the drop-down dialog of openDialog: clears the search text first, then closes.
     */
    private fun onDropDownCloseClick(text: EditText, dropDownDialog: Dialog, view: View) {
        if (TextUtils.isEmpty(text.text.toString())) {
            dropDownDialog.dismiss()
        } else {
            text.text.clear()
        }
    }
}
