/*
 * Shows a filterable list of vehicle reminders and lets the user mark one complete. onCreateView
 * parses the cached fleet-analysis dashboard from SessionManager to get the folder and vehicle
 * choices, restores the saved filter, and wires the filter panel; onResume registers
 * onRequestListener and posts "getReminderDashboard". The reply is parsed into reminderDashBoard,
 * grouped by DashboardReminderType, and the group being shown is copied into the adapter's list.
 * Filter choices (radio mode, folder, vehicle, date type, custom dates) are written to
 * SessionManager, so the next view and the next reply can restore them. openMarkCompleteDialog
 * works out next-due dates and odometers, posts "completReminder", and reloads the list with the
 * current filter when the reply's status is 200.
 */
package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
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
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashboardReminderAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.ActionType
import com.DalveFen.Screens.enums.DashboardReminderType
import com.DalveFen.Screens.enums.FileStatus
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.enums.IntervalType
import com.DalveFen.Screens.enums.OwnershipType
import com.DalveFen.Screens.enums.RecordType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.models.Reminder
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.VehicleDashboard
import com.DalveFen.Screens.providers.VehicleProvider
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
import java.util.HashMap
import java.util.Locale
import kotlin.properties.Delegates
import org.apache.commons.lang3.math.NumberUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps all screen state in fields. The lateinit views are bound in onCreateView, so onResume, the
 * request listener and every dialog depend on that having run first; Fragment lifecycle order
 * guarantees this for onResume.
 */
class ReminderFrag : Fragment() {
    // Restores the saved filter state once the dashboard is loaded, and reloads it after a reminder is completed
    private var onRequestListener = object : OnRequestListener {
        // Nothing to do here. gettingReminderDashboard and completeReminder show the activity
        // indicator themselves just before they post.
        override fun onPreRequest(requestId: String?) {

        }

        // Both request ids handled here share this one callback, so the string comparison has to
        // match the id given to postRequest exactly, spelling included. Any other id only
        // dismisses the indicator.
        override fun onResponse(requestId: String, result: String, extra: Map<String, Any>?) {
            // Dismissed before the id check, so the spinner comes down on every reply, including
            // ids this listener does nothing else with.
            activityIndicator.dismiss()
            if (requestId.equals("getReminderDashboard")) {
                // Parsing comes first, so the grouped map and the visible list are filled before
                // the filter controls below are restored from the session.
                parseReminderDashBard(result)
                // Rebinds the folder and vehicle radio listeners against the dashboard currently
                // held. A radio whose list is null or empty becomes non-clickable.
                callFleet(
                    radioButtonSelectVehicle,
                    radioButtonAllAssets,
                    radioButtonSelectFolder,
                    constraintSelectFolder, constraintSelectVehicle, constraintSelectYearOfDate
                )


                // Maps the saved date label back to its enum by comparing value strings. If no
                // constant matches, fleetAnalysisDateRangeType keeps its previous value.
                if (sessionManager.filterDate.isNotEmpty()) {
                    textView8.text = sessionManager.filterDate
                    for (fleetType in FleetAnalysisDateRangeType.values()) {
                        if (fleetType.value == sessionManager.filterDate) {
                            fleetAnalysisDateRangeType = fleetType

                        }
                    }
                }
                // With no saved folder name, the first dashboard folder becomes the default.
                // Calling toString on a null id, as an empty list gives here, yields the text
                // "null" in Kotlin.
                if (TextUtils.isEmpty(sessionManager.filterFolder)) {

                    folderId =
                        dasboard.folderList?.firstOrNull()?.folderId.toString()
                    textView33.text = dasboard.folderList?.firstOrNull()?.folderName
                }

                if (TextUtils.isEmpty(sessionManager.filterVehicle)) {

                    // The vehicle label is built as "year make model (vehicleName)", for example
                    // "2019 MakeA ModelB (Unit 7)". The same format is rebuilt wherever a vehicle
                    // is matched by label, so all of those places must stay identical.
                    textView5.text = "${dasboard.vehicleList?.firstOrNull()?.year} ${dasboard.vehicleList?.firstOrNull()?.make} ${dasboard.vehicleList?.firstOrNull()?.model} (${dasboard.vehicleList?.firstOrNull()?.vehicleName})"

                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId.toString()
                }


                // Saved labels are applied after the defaults, so they override them and the text
                // views show the user's last pick.
                if (sessionManager.filterFolder.isNotEmpty()) {
                    textView33.text = sessionManager.filterFolder
                }
                if (sessionManager.filterVehicle.isNotEmpty()) {
                    textView5.text = sessionManager.filterVehicle
                }
                // Restores the radio group from the saved mode and rebuilds the summary in
                // textView10. Setting isChecked fires the radio listeners, which write the mode
                // back to the session and set which selectors are clickable.
                if (sessionManager.isRadioSelected() == "FOLDER") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = true
                    radioButtonSelectVehicle.isChecked = false
                    // The buffer is emptied just before, so the += below yields only the new text,
                    // for example "Folder: North" followed by a newline and "Date Type: " plus the
                    // date label.
                    stringForDynamic = ""
                    stringForDynamic +=
                        stringForDynamic + "Folder: " + sessionManager.filterFolder + "\nDate Type: " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic
                } else if (sessionManager.isRadioSelected() == "VEHICLE") {
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = true
                    stringForDynamic = ""
                    stringForDynamic += stringForDynamic + "Vehicle: " + sessionManager.filterVehicle + "\nDate Type: " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic
                } else {
                    // Any other mode, including an empty one, falls back to all assets. The
                    // summary then becomes one line: "All Vehicles/Assets, " followed by the date
                    // label.
                    radioButtonAllAssets.isChecked = true
                    radioButtonSelectFolder.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    stringForDynamic = ""
                    stringForDynamic =
                        stringForDynamic + "All Vehicles/Assets, " + fleetAnalysisDateRangeType.value
                    textView10.text = stringForDynamic

                }


            } else if (requestId.equals("completReminder")) {
                // A body that isn't valid JSON becomes an empty object. Its optInt returns 0, so
                // the status check below returns without reloading.
                val completeJson = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                // Shows the server's alert for the handled error codes before the success check
                // decides whether to reload.
                parseMarkCompleteReminder(completeJson)
                if (completeJson.optInt("status_code") != DASHBOARD_RESPONSE_SUCCESS) return
                // Empties both the grouped map and the visible list before refetching, so rows
                // from before the completion are not left on screen while the new reply is
                // pending.
                reminderDashBoard.clear()
                reminderDashBoardList.clear()
                adapter.recyclerView()

                // Uses the same branches as Apply and onResume. All assets sends "0" for both ids,
                // folder mode sends folderId with "0" for the vehicle, and vehicle mode sends
                // vehicleId with "0" for the folder.
                if (radioButtonAllAssets.isChecked) {

                    gettingReminderDashboard(
                        "0",
                        "0",
                        FleetAnalysisType.ALL_VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else if (radioButtonSelectFolder.isChecked) {
                    gettingReminderDashboard(
                        folderId,
                        "0", FleetAnalysisType.FOLDER.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else if (radioButtonSelectVehicle.isChecked) {
                    gettingReminderDashboard(
                        "0",
                        vehicleId,
                        FleetAnalysisType.VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                } else {
                    // Reached only when no radio is checked. It sends an empty vehicle id with the
                    // VEHICLE filter type.
                    gettingReminderDashboard(
                        "0",
                        "",
                        FleetAnalysisType.VEHICLE.fleetType.toString(),
                        fleetAnalysisDateRangeType.toString(),
                        etFromDate.text.toString(),
                        etToDate.text.toString()
                    )
                }
            }

        }

        // Shows the toast only while the fragment still has a context. The plain context property
        // is used because requireContext would throw after detach.
        override fun onError(requestId: String?, error: Exception?, extra: MutableMap<String, Any>?) {
            activityIndicator.dismiss()
            context?.let { Toast.makeText(it, R.string.network_error, Toast.LENGTH_SHORT).show() }
        }

    }
    /**
     * Set by openMarkCompleteDialog and read by completeReminder for the reminder id, so
     * completeReminder can only run after that dialog method has been entered.
     */
    private lateinit var reminder: Reminder
    /**
     * Session singleton. It holds the filter choices, the OAuth token, the device id and the
     * cached fleet-analysis response read in onCreateView.
     */
    lateinit var sessionManager: SessionManager
    /**
     * Folder id as text, sent as folder_id. It is "0" whenever a request has no folder filter.
     */
    private var folderId: String = ""
    /**
     * Vehicle id as text, sent as vehicle_id. The all-assets radio sets it to "0", and the vehicle
     * picker or callFleet's listener fills it from the dashboard.
     */
    private var vehicleId: String = ""
    /**
     * Scratch text for the filter summary shown in textView10. Every builder resets it to empty
     * before appending.
     */
    private var stringForDynamic: String = ""
    /**
     * The whole parsed reply, keyed by reminder type. reminderDashBoardList holds only the group
     * currently on screen, so switching type needs no network call.
     */
    internal val reminderDashBoard = HashMap<DashboardReminderType, List<ReminderDashBoard>>()
    /**
     * True from the moment the mark-complete dialog opens the shared date picker until one date is
     * picked. It tells datePickerListener to write into cbCustomDate.
     */
    private var isMarkupDialogShow:Boolean = false
    /**
     * Current date-range filter, sent as date_type through toString. It starts at ALL until a
     * saved or picked label maps to another constant.
     */
    private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
    lateinit var activityIndicator: ActivityIndicator
    /**
     * Request sender singleton. The listener registered on it in onResume receives the dashboard
     * and completion replies.
     */
    private lateinit var requestMaker: RequestMaker
    /**
     * The odometer option last chosen. An option listener that is unchecked passes this box back
     * to the manager, so tapping the checked option leaves it checked.
     */
    private lateinit var selectedCheckBoxOdometer:CheckBox
    /**
     * Delegates.notNull throws IllegalStateException if read before the first assignment. The
     * date-range selector's click sets it to true before it opens its dialog.
     */
    private  var isDatePicker:Boolean by Delegates.notNull()
    private lateinit var btnSaveOdometer:Button
    private lateinit var typeFace: Typeface
    /**
     * Dashboard parsed from the cached fleet-analysis JSON. It supplies the folder and vehicle
     * choices and is rebuilt by the Cancel button.
     */
    private lateinit var dasboard: Dashboard
    val formatter = Formatter.getInstance()
    /**
     * The same list instance is handed to the adapter, so every refill clears it and adds to it in
     * place rather than replacing it.
     */
    internal var reminderDashBoardList: MutableList<ReminderDashBoard> = ArrayList()
    /**
     * Labels of every FleetAnalysisDateRangeType in declaration order. The date dialog maps a
     * picked position back to a constant by that same order.
     */
    private var dateRangeList:MutableList<String> = ArrayList()
    private lateinit var recyclerViewReminder: RecyclerView
    /**
     * The reminder group shown in the list. onCreateView sets it to SHOW_ITMES_DUE_AND_DUE_SOON
     * and the reminder-type dialog changes it.
     */
    lateinit var dashboardReminderType: DashboardReminderType
    lateinit var adapter:DashboardReminderAdapter
    private lateinit var radioButtonAllAssets:RadioButton
    private lateinit var radioButtonSelectFolder:RadioButton
    private lateinit var radioButtonSelectVehicle:RadioButton
    private lateinit var constraintSelectFolder:ConstraintLayout
    private lateinit var constraintCustomRange:ConstraintLayout
    private lateinit var constraintSelectVehicle:ConstraintLayout
    private lateinit var constraintSelectYearOfDate:ConstraintLayout
    /**
     * Bound to R.id.textViewShowItem. It shows the chosen reminder type and opens the type dialog
     * when tapped.
     */
    private lateinit var textView3:TextView
    /**
     * Shows the chosen vehicle label. Its text is also saved as filterVehicle.
     */
    private lateinit var textView5:TextView
    /**
     * The date option last chosen in the mark-complete dialog. Unchecking a date box re-selects
     * it, so one date option stays checked.
     */
    private lateinit var selectedCheckBoxDate:CheckBox
    private lateinit var radioButtonDate:TextView
    private lateinit var edTxtCurrentOdometer:EditText
    /**
     * Shows the current date-range label.
     */
    private lateinit var textView8:TextView
    /**
     * Shows the filter summary built in stringForDynamic.
     */
    private lateinit var textView10:TextView
    private lateinit var etFromDate:EditText
    private lateinit var etToDate:EditText
    /**
     * Bound to R.id.textView3, so it is a different view from the field named textView3. It shows
     * the chosen folder name.
     */
    private lateinit var textView33:TextView
    /**
     * Tells the shared dateSetListener which field to fill. Each date field's click sets it before
     * the picker opens.
     */
    private lateinit var selectedEditText:EditText
    /**
     * Custom-date option in the mark-complete dialog. Its text holds the date that will be sent
     * when it is checked.
     */
    private lateinit var cbCustomDate:CheckBox
    /**
     * Built once in onCreateView with datePickerListener. Only the mark-complete dialog's
     * custom-date controls reuse it.
     */
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var markCompleteDialog: Dialog
    /**
     * The four reminder-type labels in display order. The type dialog maps a picked position
     * straight to DashboardReminderType.values()[position], so this order and the enum's
     * declaration order have to agree.
     */
    private lateinit var selectedList: ArrayList<String>
    private lateinit var vehicle: Vehicle
    /**
     * The label last picked in any dialog. The reminder-type dialog passes it to PickerAdapter to
     * find the row to scroll to.
     */
    private var selectedItem = "Show Items Due and Due Soon"
    /**
     * Serves two cases. From the mark-complete dialog it writes the formatted date into
     * cbCustomDate. Otherwise, when isDatePicker is set, it labels textView3 by comparing the
     * picked year with the current one.
     */
    private val datePickerListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
            val selectedCalender: Calendar = Calendar.getInstance()
            // The month passed in is 0-based, which matches Calendar.MONTH, so it is set without
            // adjustment.
            selectedCalender.set(year, month, dayOfMonth)

            if (isMarkupDialogShow) {
                val dateFormat = "MMM dd, yyyy"
                val date = DateUtility.formatDate(dateFormat, selectedCalender.time)

                cbCustomDate.text = date

                // Resets the flag after one pick, so a later callback falls into the other branch.
                isMarkupDialogShow = false
            } else {
                val calendar = Calendar.getInstance()
                if (isDatePicker) {
                    // A year before the current one takes the first date-range label and the
                    // current year takes the second. A later year leaves the text unchanged.
                    if (year < calendar.get(Calendar.YEAR)) {
                        textView3!!.text = dateRangeList[0]
                    } else if (year == calendar.get(Calendar.YEAR)) {
                        textView3!!.text = dateRangeList[1]
                    }
                }
            }
        }
    /**
     * Shared by both custom-range fields. It keeps the last picked date, so the next picker opens
     * on that date.
     */
    private val calender: Calendar = Calendar.getInstance()
    /**
     * Copies year, month and day into calender, then lets updateDateInView format the date and
     * route it to the field that opened the picker.
     */
    private val dateSetListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calender.set(Calendar.YEAR, year)
            calender.set(Calendar.MONTH, monthOfYear)
            calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }

    // Constants
    private  val DASHBOARD_RESPONSE_SUCCESS = 200

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Formats with Locale.US, so month names are the same whatever the device language. The text
     * goes into the field picked last and into the session's from or to date, which onCreateView
     * reloads when the saved date type is the custom range.
     */
    private fun updateDateInView() {
        val myFormat = "MMM dd, yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        val selectedDate = sdf.format(calender.time)
        selectedEditText.setText(selectedDate)
        // Compares view references. Any field other than etFromDate is treated as the to-date.
        if (selectedEditText == etFromDate) {
            sessionManager.fromDate = selectedDate
        } else {
            sessionManager.toDate = selectedDate
        }
    }

    /**
     * Binds the views, restores the saved filter from SessionManager, wires every filter control
     * and the search field, and attaches the adapter. It posts no request: the first load happens
     * in onResume, after the listener is registered.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_reminder, container, false)
        sessionManager = SessionManager.getInstance()
        typeFace = Utility.getMyriadSemiBold(requireContext())
        recyclerViewReminder = rootView.findViewById<View>(R.id.recyclerView) as RecyclerView
        val txtDashBoardFilter = rootView.findViewById<View>(R.id.txtDashBoardFilter) as TextView
        textView3 = rootView.findViewById<View>(R.id.textViewShowItem) as TextView
        textView10 = rootView.findViewById<View>(R.id.textView10) as TextView
        val edtSearch = rootView.findViewById<View>(R.id.editTextSearch) as EditText
        val imageViewShowItem = rootView.findViewById<View>(R.id.imageViewShowItem) as ImageView
        val imgClearEditText = rootView.findViewById<View>(R.id.imgClearEditText) as ImageView
        val filterBtn = rootView.findViewById<View>(R.id.buttonFilter) as Button
        val cancelBtn = rootView.findViewById<View>(R.id.buttonClose) as Button
        val applyBtn = rootView.findViewById<View>(R.id.buttonSubmit) as Button
        val sortLayout = rootView.findViewById<View>(R.id.constSort) as ConstraintLayout
        val filterLayout = rootView.findViewById<View>(R.id.constFilter) as ConstraintLayout
        radioButtonAllAssets =
            rootView.findViewById<View>(R.id.radioButtonAllAssets) as RadioButton
        radioButtonSelectFolder =
            rootView.findViewById<View>(R.id.radioButtonSelectFoder) as RadioButton
        radioButtonSelectVehicle =
            rootView.findViewById<View>(R.id.radioButtonSelectVehicle) as RadioButton
        radioButtonDate =
            rootView.findViewById<View>(R.id.radioButtonDate) as TextView
        constraintSelectFolder =
            rootView.findViewById<View>(R.id.constraintSelectFolder) as ConstraintLayout
        constraintSelectVehicle =
            rootView.findViewById<View>(R.id.constraintSelectVehicle) as ConstraintLayout
        constraintSelectYearOfDate =
            rootView.findViewById<View>(R.id.constraintSelectYearOfDate) as ConstraintLayout
        constraintCustomRange =
            rootView.findViewById<View>(R.id.constraintCustomRange) as ConstraintLayout
        // Throws JSONException if the cached response is not valid JSON or lacks a "fleetAnalysis"
        // object. Nothing in this method catches it.
        val jsonObject = JSONObject(sessionManager.fleetAnalysisResponse);
        dasboard = JsonParser.getDashBoardFromJson(jsonObject.getJSONObject("fleetAnalysis"))
        textView8 = rootView.findViewById<View>(R.id.textView8) as TextView
        textView33 = rootView.findViewById<View>(R.id.textView3) as TextView
        textView5 = rootView.findViewById<View>(R.id.textView5) as TextView
        etFromDate = rootView.findViewById<View>(R.id.etFromDate) as EditText
        etToDate = rootView.findViewById<View>(R.id.etToDate) as EditText
        // With focus turned off, a tap reaches the click listener and opens the date picker
        // instead of the keyboard.
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false

        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false

        // Opens on the summary panel. The filter button swaps to the editing panel and Cancel
        // swaps back.
        sortLayout.visibility = View.GONE
        filterLayout.visibility = View.VISIBLE
        if (sessionManager.filterDate.isNotEmpty()) {
            textView8.text = sessionManager.filterDate

            FleetAnalysisDateRangeType.values().forEach {
                if (it.value == sessionManager.filterDate) {
                    fleetAnalysisDateRangeType = it
                }
            }
        }
        // Restores the folder only when the saved mode is FOLDER. It matches the saved name
        // against the dashboard folders and falls back to the first folder if no name matches.
        if (sessionManager.filterFolder.isNotEmpty()) {
            if (sessionManager.isRadioSelected() == "FOLDER") {
                textView33.text = sessionManager.filterFolder
                var folder: FolderDashboard? = dasboard.folderList[0]
                for (it in dasboard.folderList) {
                    if (it.folderName == sessionManager.filterFolder) {
                        folder = it
                        break
                    }
                }
                folderId = folder?.folderId.toString()
                // Clears the saved vehicle and sets vehicleId to "0", so only the folder filter
                // survives the restore.
                sessionManager.filterVehicle = ""
                vehicleId = "0"
                stringForDynamic = ""
                stringForDynamic += "Folder: "
                stringForDynamic += sessionManager.filterFolder
                stringForDynamic += "\nDate Type: "
                stringForDynamic += fleetAnalysisDateRangeType.value
                textView10!!.text = stringForDynamic
            }
        }
        // Matches the saved vehicle label against labels rebuilt from the dashboard. If none
        // matches, vehicleId keeps its previous value. The saved folder is then cleared and
        // folderId set to "0".
        if (sessionManager.filterVehicle.isNotEmpty()) {
            if (sessionManager.isRadioSelected() == "VEHICLE") {
                textView5.text = sessionManager.filterVehicle
                for (it in dasboard.vehicleList) {
                    if ("${it.year} ${it.make} ${it.model} (${it.vehicleName})" == sessionManager.filterVehicle) {
                        vehicleId = it.vehicleId.toString()
                        break
                    }
                }
                sessionManager.filterFolder = ""
                folderId = "0"
                stringForDynamic = ""
                stringForDynamic += "Vehicle: "
                stringForDynamic += sessionManager.filterVehicle
                stringForDynamic += "\nDate Type: "
                stringForDynamic += fleetAnalysisDateRangeType.value
                textView10!!.text = stringForDynamic
            }
        }
        textView10.typeface = typeFace;
        filterBtn.setOnClickListener {
            filterLayout.visibility = View.GONE
            sortLayout.visibility = View.VISIBLE
        }

        // Discards unapplied edits. It reparses the cached dashboard, resets both selector labels,
        // returns to all assets and clears the saved custom dates. The saved folder and vehicle
        // names stay in the session.
        cancelBtn.setOnClickListener {
            val jsonObject = JSONObject(sessionManager.fleetAnalysisResponse);
            var dashboard =
                JsonParser.getDashBoardFromJson(jsonObject.getJSONObject("fleetAnalysis"))
            textView33.text = "Select Folder"
            textView5.text = "Select Vehicle"
            dasboard = dashboard
            // Checking this radio runs its change listener, which saves an empty mode and sets
            // both ids to "0".
            radioButtonAllAssets.isChecked = true
            radioButtonSelectFolder.isChecked = false
            radioButtonSelectVehicle.isChecked = false
            constraintSelectFolder.isClickable = false
            constraintSelectVehicle.isClickable = false
            constraintSelectYearOfDate.isClickable = true
            sessionManager.fromDate = ""
            sessionManager.toDate = ""
            sortLayout.visibility = View.GONE
            filterLayout.visibility = View.VISIBLE
        }

        // The custom-range row is shown only when the saved date type is the custom range.
        // Otherwise both fields are emptied, so no leftover dates are sent with another type.
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }
        // In custom range, both dates must be filled or a toast stops the request. The checked
        // radio then decides which ids and filter type are sent; the filter panel stays open.
        applyBtn.setOnClickListener {
            if (constraintCustomRange.visibility == View.VISIBLE) {
                if (etFromDate.text.toString().length==0) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (etToDate.text.toString().length==0) {
                    Toast.makeText(requireContext(), "Date can't be blank", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
            }

            if (radioButtonAllAssets.isChecked) {
                gettingReminderDashboard(
                    "0", "0", FleetAnalysisType.ALL_VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )

            } else if (radioButtonSelectFolder.isChecked) {
                gettingReminderDashboard(
                    folderId, "0", FleetAnalysisType.FOLDER.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )

            } else if (radioButtonSelectVehicle.isChecked) {
                gettingReminderDashboard(
                    "0", vehicleId, FleetAnalysisType.VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            } else {
                gettingReminderDashboard(
                    "0", "", FleetAnalysisType.VEHICLE.fleetType,
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            }
        }

        // Lists folder names and opens the searchable picker, or returns if the dashboard has no
        // folders. The empty selector argument keeps the pick handler from reading the position as
        // a date type.
        constraintSelectFolder.setOnClickListener {

            val stringArray = ArrayList<String>()
            dasboard.folderList.forEach {
                stringArray.add(it.folderName)
            }
            if (stringArray.isEmpty()) {
                return@setOnClickListener
            }
            openDialog(
                "",
                "",
                stringArray,
                textView33,
                "",
                "FOLDER"
            )
        }
        // Lists vehicles using the shared label format and opens the same picker with filter type
        // "VEHICLE", so the pick is saved as filterVehicle.
        constraintSelectVehicle.setOnClickListener {
            // Vehicle
            val stringArray = ArrayList<String>()
            dasboard.vehicleList.forEach {
                stringArray.add("${it.year} ${it.make} ${it.model} (${it.vehicleName})")
            }
            if (stringArray.isEmpty()) {
                return@setOnClickListener
            }
            openDialog(
                "",
                "",
                stringArray,
                textView5,
                "",
                "VEHICLE"
            )
        }
        // Clears and refills the list on each onCreateView, so recreating the view does not
        // duplicate labels.
        var datearray = FleetAnalysisDateRangeType.values()
        dateRangeList.clear()
        datearray.forEach {
            dateRangeList.add(it.value)
        }
        // Sets isDatePicker before opening, so the notNull delegate has a value before
        // datePickerListener can read it.
        constraintSelectYearOfDate.setOnClickListener {
            isDatePicker = true
            openDialogDate(
                "",
                "",
                dateRangeList,
                textView8
            )
        }
        // Acts only when the radio becomes checked. Unchecking the other two fires their listeners
        // with false, which then do nothing.
        radioButtonAllAssets.setOnCheckedChangeListener { compoundButton, checkBox ->
            if (checkBox == true) {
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
        // The folder and vehicle selectors start non-clickable. Checking the matching radio
        // enables them.
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false
        // callFleet replaces this listener, and the folder one below, once a dashboard reply
        // arrives with a non-empty vehicle or folder list.
        radioButtonSelectVehicle.setOnCheckedChangeListener { compoundButton, checkBox ->
            if (checkBox == true) {
                sessionManager.setRadioSelected("VEHICLE")
                radioButtonAllAssets.isChecked = false
                radioButtonSelectFolder.isChecked = false
                constraintSelectFolder.isClickable = false
                constraintSelectVehicle.isClickable = true
                constraintSelectYearOfDate.isClickable = true
            }
        }
        radioButtonSelectFolder.setOnCheckedChangeListener { compoundButton, checkBox ->
            if (checkBox == true) {
                sessionManager.setRadioSelected("FOLDER")
                radioButtonAllAssets.isChecked = false
                radioButtonSelectVehicle.isChecked = false
                constraintSelectFolder.isClickable = true
                constraintSelectVehicle.isClickable = false
                constraintSelectYearOfDate.isClickable = true
            }
        }
        // Both fields open the picker on calender's last date and share one listener.
        // selectedEditText records which field was tapped.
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

        val typeface_regular = Utility.getMyriadProRegular(context)
        val typeface_semibold = Utility.getMyriadSemiBold(context)

        edtSearch.typeface = typeface_regular
        textView3.typeface = typeface_regular
        txtDashBoardFilter.typeface = typeface_regular

        sessionManager = SessionManager.getInstance()!!
        // Created with each view. Request methods show it and the reply and error callbacks
        // dismiss it.
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()!!
        val calendar = Calendar.getInstance()
        // Opens at today's date and is styled by datePickerDialogTheme. It reports picks to
        // datePickerListener.
        datePickerDialog = DatePickerDialog(
            requireContext(),
            R.style.datePickerDialogTheme,
            this.datePickerListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )


        // Clears the search text and hides the clear icon until the search watcher shows it again.
        imgClearEditText.setOnClickListener {
            edtSearch.setText("")
            imgClearEditText.visibility = View.GONE
        }
        selectedList = arrayListOf(
            DashboardReminderType.SHOW_ALL_ITMES.value,
            DashboardReminderType.SHOW_ONLY_DUE_ITMES.value,
            DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON.value,
            DashboardReminderType.SHOW_ITMES_DUE_SOON.value
        )
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        // The RecyclerView's size does not depend on the adapter's contents, so item changes skip
        // a full relayout.
        recyclerViewReminder!!.setHasFixedSize(true)
        recyclerViewReminder!!.layoutManager = layoutManager
        // The adapter gets the backing list that the parse and picker code refill in place, and it
        // also gets this fragment.
        adapter = DashboardReminderAdapter(
            reminderDashBoardList,
            this
        )
        recyclerViewReminder!!.adapter = adapter
        // Index 2 of selectedList is the SHOW_ITMES_DUE_AND_DUE_SOON label, which matches this
        // default type.
        dashboardReminderType = DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON
        textView3!!.text = selectedList[2]

        // The watcher is given the clear icon and this fragment.
        edtSearch.addTextChangedListener(ReminderFragSearchWatcher(imgClearEditText, this))
        imageViewShowItem.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3!!)
        }
        textView3!!.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3!!)
        }
        // Setting isChecked fires the listeners wired above. In the fallback branch, the
        // all-assets listener also saves an empty mode and sets both ids to "0".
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
        if (radioButtonAllAssets.isChecked) {
            stringForDynamic = ""
            stringForDynamic += "All Vehicles/Assets, "
            stringForDynamic += fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic
        }

        // Set after the restore, so it shows the saved date type, or ALL's label when nothing was
        // saved.
        textView8.text = fleetAnalysisDateRangeType.value

        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Hides one panel, shows the other and reapplies the saved radio mode. FOLDER takes the first
     * folder's id and the first vehicle's id, VEHICLE takes the first vehicle's id, and every
     * branch rebuilds the summary from the saved names and the date label.
     */
    private fun applyFilterSelection(
        constraintSelectFilter: ConstraintLayout,
        constraintFilter: ConstraintLayout,
        frag: ReminderFrag,
        view: View
    ) {
        constraintSelectFilter.visibility = View.GONE

        constraintFilter.visibility = View.VISIBLE

        val selected = frag.sessionManager.isRadioSelected()

        when (selected) {

            "FOLDER" -> {
                frag.radioButtonAllAssets.isChecked = false
                frag.radioButtonSelectFolder.isChecked = true
                frag.radioButtonSelectVehicle.isChecked = false

                frag.folderId = (frag.dasboard.folderList[0] as FolderDashboard?)
                    ?.folderId.toString()

                frag.vehicleId = (frag.dasboard.vehicleList[0] as VehicleDashboard?)
                    ?.vehicleId.toString()

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "Folder: " +
                            frag.sessionManager.filterFolder +
                            "\nDate Type: " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }

            "VEHICLE" -> {
                frag.radioButtonAllAssets.isChecked = false
                frag.radioButtonSelectFolder.isChecked = false
                frag.radioButtonSelectVehicle.isChecked = true

                frag.vehicleId = (frag.dasboard.vehicleList[0] as VehicleDashboard?)
                    ?.vehicleId.toString()

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "Vehicle: " +
                            frag.sessionManager.filterVehicle +
                            "\nDate Type: " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }

            else -> {
                frag.radioButtonAllAssets.isChecked = true
                frag.radioButtonSelectFolder.isChecked = false
                frag.radioButtonSelectVehicle.isChecked = false

                frag.stringForDynamic = ""
                frag.stringForDynamic =
                    frag.stringForDynamic + "All Vehicles/Assets, " +
                            frag.fleetAnalysisDateRangeType.value

                frag.textView10.text = frag.stringForDynamic
            }
        }
    }

    /* =====================================================
       DATE RANGE DIALOG
    ====================================================== */
    private fun openDialogDate(
        selectedItem: String,
        dialogTitle: String,
        selectedList: List<String>,
        txt: TextView
    ) {
        // A non-cancelable dialog, so only the close icon or a pick dismisses it.
        val mSpinnerDialog =
            Dialog(requireContext(), R.style.datePickerDialogTheme)

        mSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mSpinnerDialog.setContentView(R.layout.my_spiner_dialog_layout)

        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        mSpinnerDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSpinnerDialog.setCancelable(false)

        val txtSpinnerTitle = mSpinnerDialog.findViewById<TextView>(R.id.txtSpinnerTitle)

        mSpinnerDialog.findViewById<ImageView>(R.id.imgClose)
            .setOnClickListener { mSpinnerDialog.dismiss() }

        txtSpinnerTitle.typeface = myriadSemiBold
        txtSpinnerTitle.text = dialogTitle

        val lvSpinnerList = mSpinnerDialog.findViewById<ListView>(R.id.listViewSpinner)

        val pickerAdapter1 =
            PickerAdapter(requireContext(), selectedItem, selectedList)

        // Position of the entry matching selectedItem as PickerAdapter reports it, used to scroll
        // the list there.
        val index = pickerAdapter1.getSelectedIndex()

        lvSpinnerList.adapter = pickerAdapter1
        lvSpinnerList.setSelection(index)

        lvSpinnerList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                mSpinnerDialog.dismiss()

                // Writes the pick to the label, to the selectedItem field and to the session, so
                // the next onCreateView and the next dashboard reply restore it.
                txt.text = selectedList[position]
                this.selectedItem = selectedList[position]

                sessionManager.setFilterDate(selectedList[position])

                try {
                    // Maps the position to a constant by declaration order, the same order
                    // dateRangeList was filled in. The catch keeps an out-of-range position from
                    // crashing the click.
                    fleetAnalysisDateRangeType =
                        FleetAnalysisDateRangeType.values()[position]

                    if (fleetAnalysisDateRangeType ==
                        FleetAnalysisDateRangeType.CUSTOM_RANGE
                    ) {
                        constraintCustomRange.visibility = View.VISIBLE
                    } else {
                        // Leaving the custom range clears both fields and both saved dates, so
                        // they are not sent with another date type.
                        etFromDate.setText("")
                        etToDate.setText("")
                        sessionManager.setToDate("")
                        sessionManager.setFromDate("")
                        constraintCustomRange.visibility = View.GONE
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        mSpinnerDialog.show()
    }

    /* =====================================================
       REMINDER TYPE DIALOG
    ====================================================== */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        selectedList: List<String>?,
        txt: TextView
    ) {
        // A non-cancelable single-choice dialog for the reminder type. A pick only re-filters data
        // already loaded and sends no request.
        val mSpinnerDialog =
            Dialog(requireContext(), R.style.datePickerDialogTheme)

        mSpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mSpinnerDialog.setContentView(R.layout.my_spiner_dialog_layout)

        val myriadSemiBold = Utility.getMyriadSemiBold(requireContext())

        mSpinnerDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSpinnerDialog.setCancelable(false)

        val txtSpinnerTitle = mSpinnerDialog.findViewById<TextView>(R.id.txtSpinnerTitle)

        mSpinnerDialog.findViewById<ImageView>(R.id.imgClose)
            .setOnClickListener { mSpinnerDialog.dismiss() }

        txtSpinnerTitle.typeface = myriadSemiBold
        txtSpinnerTitle.text = dialogTitle

        val lvSpinnerList = mSpinnerDialog.findViewById<ListView>(R.id.listViewSpinner)

        val pickerAdapter1 =
            PickerAdapter(requireContext(), selectedItem, selectedList)

        val index = pickerAdapter1.getSelectedIndex()

        lvSpinnerList.adapter = pickerAdapter1
        lvSpinnerList.setSelection(index)

        lvSpinnerList.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                mSpinnerDialog.dismiss()

                // Reads the fragment's selectedList field, not the parameter, so the position is
                // resolved against the four reminder-type labels.
                val item : Any = this.selectedList[position]
                this.selectedItem = item as String

                txt.text = this.selectedItem

                // The position maps to the enum by declaration order. The matching group from
                // reminderDashBoard replaces the visible rows, or the list stays empty if that
                // group is missing.
                dashboardReminderType =
                    DashboardReminderType.values()[position]

                val list = reminderDashBoard[
                    DashboardReminderType.values()[position]
                ]
                reminderDashBoardList.clear()
                if (list != null) {
                    reminderDashBoardList.addAll(list)
                }

                adapter.recyclerView()
            }

        mSpinnerDialog.show()
    }

    /* =====================================================
       API CALL
    ====================================================== */
    private fun gettingReminderDashboard(
        folderId: String,
        vehicleId: String,
        filterType: String,
        dateType: String,
        dateForm: String,
        dateTo: String
    ) {
        // Does nothing when offline or when the token is invalid. No indicator is shown and the
        // list keeps its current rows.
        if (BaseApplication.networkUtility.isNetworkConnected() &&
            sessionManager.isOAuthTokenValid()
        ) {

            val oauthToken = sessionManager.getOAuthToken(false)

            // All values are sent as strings. Ids that don't apply to the chosen filter type are
            // sent as "0" or empty by the callers.
            val jsonPayload = HashMap<String?, String?>()
            jsonPayload["token"] = oauthToken
            jsonPayload["device_id"] = sessionManager.deviceId
            jsonPayload["vehicle_id"] = vehicleId
            jsonPayload["folder_id"] = folderId
            jsonPayload["filter_type"] = filterType
            jsonPayload["date_type"] = dateType
            jsonPayload["date_from"] = dateForm
            jsonPayload["date_to"] = dateTo

            activityIndicator.show()

            // The reply reaches onRequestListener under this id only while the listener is
            // registered, from onResume to onStop.
            requestMaker.postRequest(
                "getReminderDashboard",
                null,
                jsonPayload,
                null
            )
        }
    }

    /**
     * Called after each dashboard reply. It replaces the vehicle and folder radio listeners with
     * versions that also preselect the first vehicle or folder id. A radio whose dashboard list is
     * null or empty is made non-clickable instead.
     */
    private fun callFleet(
        radioButtonSelectVehicle: RadioButton,
        radioButtonAllAssets: RadioButton,
        radioButtonSelectFolder: RadioButton,
        constraintSelectFolder: ConstraintLayout,
        constraintSelectVehicle: ConstraintLayout,
        constraintSelectYearOfDate: ConstraintLayout
    ) {
        if (dasboard.vehicleList != null && dasboard.vehicleList!!.isNotEmpty()) {
            radioButtonSelectVehicle.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.radioSelected = "VEHICLE"
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectFolder.isChecked = false
                    constraintSelectFolder.isClickable = false
                    constraintSelectVehicle.isClickable = true
                    constraintSelectYearOfDate.isClickable = true
                    // Converts the first vehicle's id to text by string concatenation.
                    vehicleId = "" + dasboard.vehicleList!![0]?.vehicleId
                }
            }
        } else {
            radioButtonSelectVehicle.isClickable = false
        }
        if (dasboard.folderList != null && dasboard.folderList!!.isNotEmpty()) {
            radioButtonSelectFolder.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    sessionManager.setRadioSelected("FOLDER")
                    radioButtonAllAssets.isChecked = false
                    radioButtonSelectVehicle.isChecked = false
                    constraintSelectFolder.isClickable = true
                    constraintSelectVehicle.isClickable = false
                    constraintSelectYearOfDate.isClickable = true
                    folderId = "" + dasboard.folderList!![0]?.folderId
                    // Folder mode also takes the first vehicle's id, or "0" when the dashboard has
                    // no vehicles.
                    vehicleId = dasboard.vehicleList?.firstOrNull()?.vehicleId?.toString() ?: "0"

                }
            }
        } else {
            radioButtonSelectFolder.isClickable = false
        }

    }


    /**
     * Uses opt getters, so missing keys give 0 and empty strings. The three listed error codes
     * dismiss the indicator and show the server's title and message; 200 and any other code show
     * nothing.
     */
    private fun parseMarkCompleteReminder(jsonObject: JSONObject) {

        // Extract JSON fields
        val statusCode = jsonObject.optInt("status_code")
        val title = jsonObject.optString("title")
        val message = jsonObject.optString("message")

        when (statusCode) {
            DASHBOARD_RESPONSE_SUCCESS -> {

                jsonObject.optJSONArray("reminder")
                jsonObject.optJSONArray("vehicle_extra_info")
            }
            4001 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }

            5011 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }

            5012 -> {
                activityIndicator.dismiss()
                showAlertMessage(title, message)
            }
        }
    }


    /**
     * Uses strict getters, so a missing status_code, title or message throws JSONException, which
     * is caught and printed, leaving the list unchanged. On 200, JsonParser refills the grouped
     * map and the visible list takes the group for the current type.
     */
    fun parseReminderDashBard(result: String) {
        try {
            val jsonObj = JSONObject(result)
                val statusCode = jsonObj.getInt("status_code")
                jsonObj.getString("title")
                jsonObj.getString("message")

                when (statusCode) {
                    DASHBOARD_RESPONSE_SUCCESS -> {
                        reminderDashBoard.clear()
                        reminderDashBoardList.clear()
                        JsonParser.getDashBoardReminderFromJson(jsonObj, reminderDashBoard)
                        // Identity comparison of an enum constant, which behaves like equality.
                        // The due-and-due-soon case also resets textView3's text.
                        if (dashboardReminderType === DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON) {
                            textView3.text = DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON.value
                            val dueSoonList: List<ReminderDashBoard>? =
                                reminderDashBoard[DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON]
                            if (dueSoonList != null) {
                                reminderDashBoardList.addAll(dueSoonList)
                            }
                        } else {
                            val reminderDashBoard1 = reminderDashBoard[dashboardReminderType]
                            if (reminderDashBoard1 != null) {
                                reminderDashBoardList.addAll(reminderDashBoard1)
                            }
                        }
                        // Refreshes every row, since the list was rebuilt from scratch.
                        adapter.notifyDataSetChanged()
                    }
                }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Registers the listener before posting so the reply is caught. It then loads with the checked
     * filter, using the same branches as Apply.
     */
    override fun onResume() {
        super.onResume()
        requestMaker.setRequestListener(onRequestListener)
        if (radioButtonAllAssets.isChecked) {
            gettingReminderDashboard(
                "0",
                "0", FleetAnalysisType.ALL_VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectFolder.isChecked) {
            gettingReminderDashboard(
                folderId,
                "0", FleetAnalysisType.FOLDER.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        } else if (radioButtonSelectVehicle.isChecked) {
            gettingReminderDashboard(
                "0",
                vehicleId, FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(), etToDate.text.toString()
            )
        } else {
            gettingReminderDashboard(
                "0", "", FleetAnalysisType.VEHICLE.fleetType,
                fleetAnalysisDateRangeType.toString(),
                etFromDate.text.toString(),
                etToDate.text.toString()
            )
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregisters, so replies arriving after the fragment stops are not delivered to it.
        requestMaker.removeRequestListener(onRequestListener)
    }

    /**
     * Stores vehicle and reminder for completeReminder. A reminder with no recurrence completes at
     * once. Otherwise a dialog offers the next due date and odometer by original schedule, from
     * today or the current odometer, or a custom value, and the checked option's text is what gets
     * sent.
     */
    internal fun openMarkCompleteDialog(vehicle: Vehicle, reminder: Reminder) {

        this.vehicle = vehicle
        this.reminder = reminder
        val nextReminderDate = reminder.recurringDateInterval
        val nextReminderOdometer = reminder.recurringOdometer

        // Both intervals at zero means a one-off reminder. It completes with an empty next date
        // and odometer and no dialog is shown.
        if (nextReminderDate == 0.0 && nextReminderOdometer == 0.0) {
            completeReminder("","")
            return
        }

        // context!! throws if the fragment is detached when this is called.
        markCompleteDialog = Dialog(context!!, R.style.AppTheme)
        markCompleteDialog.setContentView(R.layout.mark_as_complete_layout)
        val window = markCompleteDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val txtCurrentOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCurrentOdometer)
        val txtCustomOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCustomOdometer)
        val txtCustomDate = markCompleteDialog.findViewById<TextView>(R.id.txtCustomDate)
        edTxtCurrentOdometer = markCompleteDialog.findViewById<EditText>(R.id.edTxtCurrentOdometer)
        val edTxtCustomOdometer = markCompleteDialog.findViewById<EditText>(R.id.edTxtCustomOdometer)
        btnSaveOdometer = markCompleteDialog.findViewById<Button>(R.id.btnSaveOdometer)
        cbCustomDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCustomDate)
        val cbCustomOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCustomOdometer)
        val lltCustomDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCustomDate)

        val txtMarkCompleteMessage1 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage1)
        val txtMarkCompleteMessage2 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage2)
        val lltMarkCompleteByDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltMarkCompleteByDate)
        val txtMarkCompleteMessage3 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage3)
        val lltCompleteByOriginalDate = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCompleteByOriginalDate)
        val cbCompleteByOriginalDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByOriginalDate)
        val txtCompleteByOriginalDate = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalDate)
        val txtCompleteByOriginalDateLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalDateLabel)
        val cbCompleteByTodayDate = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByTodayDate)
        val txtCompleteByTodayDate = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByTodayDate)
        val txtCompleteByTodayDateLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByTodayDateLabel)

        val lltMarkCompleteByOdometer = markCompleteDialog.findViewById<LinearLayout>(R.id.lltMarkCompleteByOdometer)
        val txtMarkCompleteMessage4 = markCompleteDialog.findViewById<TextView>(R.id.txtMarkCompleteMessage4)
        val lltCompleteByOriginalOdometer = markCompleteDialog.findViewById<LinearLayout>(R.id.lltCompleteByOriginalOdometer)
        val cbCompleteByOriginalOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByOriginalOdometer)
        val txtCompleteByOriginalOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalOdometer)
        val txtCompleteByOriginalOdometerLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByOriginalOdometerLabel)
        val cbCompleteByCurrentOdometer = markCompleteDialog.findViewById<CheckBox>(R.id.cbCompleteByCurrentOdometer)
        val txtCompleteByCurrentOdometer = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByCurrentOdometer)
        val txtCompleteByCurrentOdometerLabel = markCompleteDialog.findViewById<TextView>(R.id.txtCompleteByCurrentOdometerLabel)

        val btnCancel = markCompleteDialog.findViewById<Button>(R.id.btnCancel)
        val btnMarkAsCompleted = markCompleteDialog.findViewById<Button>(R.id.btnMarkAsCompleted)

        val typeface = Utility.getMyriadProRegular(context)
        txtMarkCompleteMessage1.typeface = typeface
        txtMarkCompleteMessage2.typeface = typeface
        txtMarkCompleteMessage3.typeface = typeface
        cbCompleteByOriginalDate.typeface = typeface
        txtCompleteByOriginalDate.typeface = typeface
        txtCompleteByOriginalDateLabel.typeface = typeface
        cbCompleteByTodayDate.typeface = typeface
        txtCompleteByTodayDate.typeface = typeface
        txtCompleteByTodayDateLabel.typeface = typeface

        txtMarkCompleteMessage4.typeface = typeface
        cbCompleteByOriginalOdometer.typeface = typeface
        txtCompleteByOriginalOdometer.typeface = typeface
        txtCompleteByOriginalOdometerLabel.typeface = typeface
        cbCompleteByCurrentOdometer.typeface = typeface
        txtCompleteByCurrentOdometer.typeface = typeface
        txtCompleteByCurrentOdometerLabel.typeface = typeface

        btnCancel.typeface = typeface
        btnMarkAsCompleted.typeface = typeface

        txtCurrentOdometer.typeface = typeface
        txtCustomOdometer.typeface = typeface
        txtCustomDate.typeface = typeface

        edTxtCurrentOdometer.typeface = typeface
        edTxtCustomOdometer.typeface = typeface
        cbCustomDate.typeface = typeface
        cbCustomOdometer.typeface = typeface

        // The custom date defaults to today in the same format datePickerListener writes later.
        val currentDate = Calendar.getInstance().time
        val todayDate = DateUtility.formatDate("MMM dd, yyyy", currentDate)
        cbCustomDate.text = todayDate

        // Shows the odometer through the formatter. Edit mode strips the grouping again before the
        // user edits the value.
        val yearsMonthDays = formatter.formatToDecimal(vehicle.odometer, "")
        edTxtCurrentOdometer.setText(yearsMonthDays)

        // Opens the shared picker and raises isMarkupDialogShow, so the picked date lands in
        // cbCustomDate. The custom option is checked and the other two date options unchecked.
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

        // The custom odometer field's click goes to a listener object that is given this fragment,
        // the vehicle, the three odometer boxes and the field.
        edTxtCustomOdometer.setOnClickListener(ReminderFragCustomOdometerClickListener(this, vehicle, cbCustomOdometer, cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, edTxtCustomOdometer))

        // With edit permission, the read-only field becomes editable: the pencil icon and this
        // click listener are removed and the grouping is stripped so the raw number can be edited.
        // Without permission the tap does nothing.
        edTxtCurrentOdometer.setOnClickListener {
            // Handle Edit Permission
            if (!hasEditPermission(vehicle)) {

            } else {
                btnSaveOdometer.visibility = View.VISIBLE
                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                edTxtCurrentOdometer.isFocusable = true
                edTxtCurrentOdometer.isFocusableInTouchMode = true
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                edTxtCurrentOdometer.setOnClickListener(null)
                edTxtCurrentOdometer.requestFocus()
                showKeyBoard()
                var mOdometer = edTxtCurrentOdometer.text.toString()
                mOdometer = formatter.removeGrouping(mOdometer)
                edTxtCurrentOdometer.setText(mOdometer)
                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
            }
        }

        // Toggles the field between edit and read-only, then saves if the text is numeric and
        // differs from the stored odometer. The text is read before the toggle, so the raw typed
        // value is the one that is saved.
        btnSaveOdometer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Handle Add Or Edit Permission
                if (!hasAddOrEditPermission(vehicle)) {
                    // Nothing to Do
                } else {
                    val odometerValue = edTxtCurrentOdometer.text.toString()

                    if (btnSaveOdometer.visibility == View.VISIBLE) {
                        btnSaveOdometer.visibility = View.INVISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite)
                        edTxtCurrentOdometer.isFocusable = false
                        edTxtCurrentOdometer.isFocusableInTouchMode = false
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pencil, 0)
                        // Passing this makes the save handler the field's click handler too, so
                        // tapping the read-only field later runs the same toggle.
                        edTxtCurrentOdometer.setOnClickListener(this)

                        dismissKeyBoard()

                        if (!TextUtils.isEmpty(odometerValue)) {
                            val formattedOdometer = odometerValue.toDoubleOrNull()?.let { formatter.formatToDecimal(it, "") } ?: odometerValue
                            edTxtCurrentOdometer.setText(formattedOdometer)
                        }
                    } else {
                        btnSaveOdometer.visibility = View.VISIBLE
                        edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable)
                        edTxtCurrentOdometer.isFocusable = true
                        edTxtCurrentOdometer.isFocusableInTouchMode = true
                        edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        edTxtCurrentOdometer.setOnClickListener(null)
                        edTxtCurrentOdometer.requestFocus()

                        showKeyBoard()

                        if (!TextUtils.isEmpty(odometerValue)) {
                            edTxtCurrentOdometer.setText(formatter.removeGrouping(odometerValue))
                            edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.text.length)
                        }
                    }

                    // Save Odometer
                    if (NumberUtils.isNumber(odometerValue)) {
                        val odometer = odometerValue.toDouble()
                        // An unchanged value returns early, skipping both the local write and the
                        // network call.
                        if (vehicle.odometer == odometer) {
                            return
                        } else {
                            // Offline, offline permission is required. The odometer is then stored
                            // locally as NOT_SYNCED with a rounded timestamp, copied into the
                            // vehicle object and announced through the content URI.
                            if (!BaseApplication.networkUtility!!.isNetworkConnected()) {
                                if (!hasOfflinePermission(vehicle)) {
                                    return
                                }
                                VehicleProvider.updateOdometer(vehicle.vehicleId, odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.NOT_SYNCED)
                                vehicle.setOdometer(odometer)
                                // Refreshes the current-odometer option if it is visible. With an
                                // odometer of 45000 and an interval of 5000, it shows the
                                // formatted 50000 beside the bracketed current reading.
                                if (cbCompleteByCurrentOdometer.visibility == View.VISIBLE && nextReminderOdometer > 0.0) {
                                    val nextOdometer = vehicle.odometer + nextReminderOdometer
                                    val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
                                    cbCompleteByCurrentOdometer.text = nextOdometerDisplay

                                    val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.odometer))
                                    txtCompleteByCurrentOdometer.text = currentOdometerDisplay
                                }
                                notifyContentDataChanged(vehicle.id, vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE)
                            } else {
                                // Online, the indicator is shown and updateVehicleOdometer is
                                // posted with a dedicated listener. That listener gets the
                                // vehicle, the new value, the interval and the two views to
                                // refresh.
                                activityIndicator.showWithMessage(R.string.msg_updating_odometer)

                                // OAuth token
                                if (sessionManager.isOAuthTokenValid) {
                                    val oauthToken = sessionManager.getOAuthToken(false)
                                    val params = HashMap<String, String?>()
                                    params["token"] = oauthToken
                                    params["device_id"] = sessionManager.deviceId
                                    params["vehicle_id"] = vehicle.getVehicleId().toString()
                                    params["odometer"] = odometer.toString()
                                    requestMaker.postRequest("updateVehicleOdometer", RequestMaker.ResponseType.JSON, null, params, null,
                                            ReminderFragOdometerUpdateListener(this@ReminderFrag, vehicle, odometer, nextReminderOdometer, cbCompleteByCurrentOdometer, txtCompleteByCurrentOdometer))
                                }
                            }
                        }
                    }
                }
            }
        })

        // Builds the two headline texts by appending pieces for each recurrence present. Date
        // pieces come first; odometer pieces use the "and"/"or every" strings when a date interval
        // also exists.
        var strMsg1 = resources.getString(R.string.set_next)
        var strMsg2 = resources.getString(R.string.this_is_recuring_reminder)
        if (nextReminderDate > 0) {
            strMsg1 = strMsg1 + resources.getString(R.string.reminder_date)
            strMsg2 = (strMsg2 + resources.getString(R.string.for_every)
                    + formatter.formatToDecimal(nextReminderDate)
                    + " "
                    + reminder.getIntervalType().getValue())

            // The original schedule adds one interval to the current due date. Days are added as
            // hours (2 days → 48 hours), months directly, and years as twelve months each (1.5
            // years → 18 months); toInt drops any remaining fraction, so 2.5 months adds 2.
            if (reminder.getNextReminderDate() != null) {
                val cal = Calendar.getInstance()
                cal.time = reminder.getNextReminderDate()
                if (reminder.getIntervalType() == IntervalType.DAY) {
                    cal.add(Calendar.HOUR_OF_DAY, (24 * nextReminderDate).toInt())
                } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                    cal.add(Calendar.MONTH, nextReminderDate.toInt())
                } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                    cal.add(Calendar.MONTH, (12 * nextReminderDate).toInt())
                }
                val cbDateDisplay = DateUtility.formatDate(cal.time)
                cbCompleteByOriginalDate.text = cbDateDisplay

                val txtDateDisplay = (formatter.formatToDecimal(nextReminderDate)
                        + " "
                        + reminder.getIntervalType().getValue()
                        + " from "
                        + DateUtility.formatDate(reminder.getNextReminderDate()))
                txtCompleteByOriginalDate.text = txtDateDisplay

                // Defaults to the original-schedule option when the reminder has a due date.
                // Without one, the row is hidden and the today-based option is the default.
                manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)

                lltCompleteByOriginalDate.visibility = View.VISIBLE
            } else {
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)

                lltCompleteByOriginalDate.visibility = View.GONE
            }

            // The today-based option uses the same interval arithmetic, starting from now instead
            // of from the current due date.
            val tempCal1 = Calendar.getInstance()
            if (reminder.getIntervalType() == IntervalType.DAY) {
                tempCal1.add(Calendar.HOUR_OF_DAY, (24 * nextReminderDate).toInt())
            } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                tempCal1.add(Calendar.MONTH, nextReminderDate.toInt())
            } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                tempCal1.add(Calendar.MONTH, (12 * nextReminderDate).toInt())
            }
            val nextDate = tempCal1.time
            val currentDate1 = Calendar.getInstance().time

            cbCompleteByTodayDate.text = DateUtility.formatDate(nextDate)
            txtCompleteByTodayDate.text = (formatter.formatToDecimal(nextReminderDate)
                    + " "
                    + reminder.getIntervalType().getValue()
                    + " from "
                    + DateUtility.formatDate(currentDate1))

            lltMarkCompleteByDate.visibility = View.VISIBLE
        } else {
            lltMarkCompleteByDate.visibility = View.GONE
        }

        if (nextReminderOdometer > 0) {
            // The original-schedule option appears only when the due odometer is nonzero: a due
            // odometer of 40000 plus an interval of 5000 shows 45000.
            if (reminder.getNextReminderOdometer() != 0.0) {
                val nextOdometer = reminder.nextReminderOdometer + nextReminderOdometer
                val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
                cbCompleteByOriginalOdometer.text = nextOdometerDisplay

                val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b2) + " %s]", formatter.formatToDecimal(reminder.getNextReminderOdometer()))
                txtCompleteByOriginalOdometer.text = currentOdometerDisplay
                lltCompleteByOriginalOdometer.visibility = View.VISIBLE

                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else {
                lltCompleteByOriginalOdometer.visibility = View.GONE

                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            }

            // The current-odometer option always appears for odometer recurrence: the vehicle's
            // odometer plus the interval.
            val nextOdometer = vehicle.odometer + nextReminderOdometer
            val nextOdometerDisplay = formatter.formatToDecimal(nextOdometer)
            cbCompleteByCurrentOdometer.text = nextOdometerDisplay

            val currentOdometerDisplay = String.format("[" + resources.getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.odometer))
            txtCompleteByCurrentOdometer.text = currentOdometerDisplay
            if (nextReminderDate > 0) {
                strMsg1 = strMsg1 + resources.getString(R.string.and_odometer)
                strMsg2 = (strMsg2 + resources.getString(R.string.or_every)
                        + formatter.formatToDecimal(nextReminderOdometer)
                        + " "
                        + vehicle.getDistanceUnit().name)
            } else {
                strMsg1 = strMsg1 + resources.getString(R.string.odometerr)
                strMsg2 = (strMsg2 + resources.getString(R.string.for_every)
                        + formatter.formatToDecimal(nextReminderOdometer)
                        + " "
                        + vehicle.getDistanceUnit().name)
            }
            lltMarkCompleteByOdometer.visibility = View.VISIBLE
        } else {
            lltMarkCompleteByOdometer.visibility = View.GONE
        }

        txtMarkCompleteMessage1.text = strMsg1
        txtMarkCompleteMessage2.text = strMsg2

        // Checking a date option makes it the only checked one. Unchecking passes the last
        // selection back, so one date option always stays checked. Checking the custom option also
        // opens the date picker.
        cbCustomDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                datePickerDialog.show()
                isMarkupDialogShow = true
                manageCheckBoxForNextRecurringByDate(cbCustomDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        cbCompleteByOriginalDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        cbCompleteByTodayDate.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)
            } else { manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate)}}

        // Checking the custom odometer makes its field editable and shows the keyboard. Like the
        // date boxes, unchecking any odometer option restores the last selection.
        cbCustomOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                edTxtCustomOdometer.isFocusable = true
                edTxtCustomOdometer.isFocusableInTouchMode = true
                edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
                showKeyboard(requireContext(), edTxtCustomOdometer)
                manageCheckBoxForNextRecurringByOdometer(cbCustomOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        cbCompleteByOriginalOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        cbCompleteByCurrentOdometer.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)
            } else { manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer)}}

        btnCancel.setOnClickListener { markCompleteDialog.dismiss() }

        // Sends the text of the checked option: today-based by default, overridden by the original
        // schedule if checked, then by custom if checked. A hidden section sends an empty string,
        // and the odometer's grouping is stripped first.
        btnMarkAsCompleted.setOnClickListener {
            markCompleteDialog.dismiss()
            var nextDate: String? = ""
            if (lltMarkCompleteByDate.visibility == View.VISIBLE) {
                var cbMarkCompleteByDate = cbCompleteByTodayDate.text
                if (cbCompleteByOriginalDate.isChecked) {
                    cbMarkCompleteByDate = cbCompleteByOriginalDate.text
                }
                nextDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(cbMarkCompleteByDate.toString()))
                if (cbCustomDate.isChecked) {
                    val todayDate = cbCustomDate.text
                    nextDate = DateUtility.englishFormateDate(DateUtility.englishFormateDate(todayDate.toString()))
                }
            }

            var nextOdometer: String? = ""
            if (lltMarkCompleteByOdometer.visibility == View.VISIBLE) {
                var cbMarkCompleteByOdometer = cbCompleteByCurrentOdometer.text
                if (cbCompleteByOriginalOdometer.isChecked) {
                    cbMarkCompleteByOdometer = cbCompleteByOriginalOdometer.text
                }
                nextOdometer = cbMarkCompleteByOdometer.toString()
                if (cbCustomOdometer.isChecked) {
                    nextOdometer = edTxtCustomOdometer.text.toString()
                }
            }
            nextOdometer = formatter.removeGrouping(nextOdometer)
            // Nothing is sent if the date conversion returned null.
            if (nextDate != null) {
                completeReminder(nextDate, nextOdometer)
            }
        }

        markCompleteDialog.setOnDismissListener { dialogInterface -> dialogInterface?.dismiss() }
        markCompleteDialog.show()
    }

    /**
     * Handles action when click on mark complete custom odometer.
     */
    internal fun onMarkCompleteCustomOdometerClick(
        vehicle: Vehicle, cbCustomOdometer: CheckBox, cbCompleteByCurrentOdometer: CheckBox,
        cbCompleteByOriginalOdometer: CheckBox, edTxtCustomOdometer: EditText, view: View
    ) {
        // Without edit permission (or offline without offline access) the tap does nothing.
        // Otherwise the custom box is checked, the other two cleared, and the field is made
        // editable with the cursor at the end.
        if (hasEditPermission(vehicle)) {
            cbCustomOdometer.isChecked = true
            cbCompleteByCurrentOdometer.isChecked = false
            cbCompleteByOriginalOdometer.isChecked = false
            edTxtCustomOdometer.isFocusable = true
            edTxtCustomOdometer.isFocusableInTouchMode = true
            showKeyboard(requireContext(), edTxtCustomOdometer)
            edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
        }
    }


    /**
     * Manage date checkbox select and deselect
     */
    private fun manageCheckBoxForNextRecurringByDate(
        selectedCheckBox: CheckBox,
        cb1: CheckBox,
        cb2: CheckBox,
        cb3: CheckBox
    ) {


        // Records the pick, checks the box whose view id matches and unchecks the other two. Those
        // changes fire the boxes' listeners, which call back here with the pick already recorded,
        // so the calls settle on the same state. The three boxes need distinct ids.
        selectedCheckBoxDate = selectedCheckBox

        when (selectedCheckBox.id) {
            cb1.id -> {
                cb1.isChecked = true
                cb2.isChecked = false
                cb3.isChecked = false
            }

            cb2.id -> {
                cb1.isChecked = false
                cb2.isChecked = true
                cb3.isChecked = false
            }

            cb3.id -> {
                cb1.isChecked = false
                cb2.isChecked = false
                cb3.isChecked = true
            }

        }
    }


    /**
     * to manage odometer interval check box on click
     */
    private fun manageCheckBoxForNextRecurringByOdometer(
        selectedCheckBox: CheckBox,
        cb1: CheckBox,
        cb2: CheckBox,
        cb3: CheckBox
    ) {


        // Same exclusive selection as the date version, for the three odometer options, recorded
        // in selectedCheckBoxOdometer.
        selectedCheckBoxOdometer = selectedCheckBox

        when (selectedCheckBox.id) {
            cb1.id -> {
                cb1.isChecked = true
                cb2.isChecked = false
                cb3.isChecked = false
            }

            cb2.id -> {
                cb1.isChecked = false
                cb2.isChecked = true
                cb3.isChecked = false
            }

            cb3.id -> {
                cb1.isChecked = false
                cb2.isChecked = false
                cb3.isChecked = true
            }

        }
    }


    /**
     * Returns boolean(add/edit reminder permission)
     */


    fun hasAddOrEditPermission(vehicle: Vehicle?): Boolean {
        // False for a null vehicle or one that can neither add nor edit. Otherwise true when
        // online; offline, the result comes from hasOfflinePermission, which may show the plans
        // alert.
        var isPermissible: Boolean


        if (vehicle != null) {
            if (!vehicle.permission.isCanAdd && !vehicle.permission.isCanEdit) {
                isPermissible = false
            } else {
                isPermissible = true
                if (!BaseApplication.networkUtility.isNetworkConnected()) {
                    isPermissible = hasOfflinePermission(vehicle)
                }
            }
        } else {
            isPermissible = false
        }



        return isPermissible
    }

    /**
     * Returns boolean
     * With/without offline access
     */
    fun hasOfflinePermission(vehicle: Vehicle?): Boolean {
        //offline use is allowed for the session or for fleet vehicles,
        //otherwise show the offline error alert
        if (sessionManager.isOfflineAllowed || (vehicle != null && vehicle!!.ownershipType == OwnershipType.FLEET)) {
            // The allowed path only sets the shared alert flag and shows no dialog.
            if (!BaseApplication.networkUtility.isErrorAlertAlreadyShown) {
                BaseApplication.networkUtility.isErrorAlertAlreadyShown = true
            }

            return true

        } else {
            // The refused path shows the offline plans alert every time it is reached.
            showPlanAlerts(
                R.string.network_error,
                R.string.offline_alert_message
            )

            return false
        }


    }


    /**
     * Show alert message.
     */
    fun showAlertMessage(title: String, message: String) {
        // A non-cancelable dialog with the server's title and message and a single OK button that
        // dismisses it.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.ok)
            ) { dialog, which ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Show offline error alert
     */
    fun showPlanAlerts(title: Int, message: Int) {
        // Non-cancelable. Both buttons only dismiss the dialog.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
            .setMessage(message)

            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.view_plans)
            ) { dialog, which ->
                dialog.dismiss()
            }.setNegativeButton(
                resources.getString(R.string.txt_cancel)
            ) { dialog, which ->
                dialog.dismiss()
            }

        val dialog = builder.create()
        dialog.show()
    }


    ///// Function to show keyboard
    private fun showKeyboard(activityContext: Context, editText: EditText) {
        // The show request is posted so it runs after the focus request has been processed.
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        val imm = activityContext.getSystemService(Context.INPUT_METHOD_SERVICE)
        (imm as InputMethodManager)

        if (!editText.hasFocus()) {
            editText.requestFocus()
        }
        editText.post(Runnable {
            imm.showSoftInput(
                editText,
                InputMethodManager.SHOW_FORCED
            )
        })
    }


    /**
     * Requires edit permission. Offline, it also needs hasOfflinePermission, which may show the
     * plans alert.
     */
    fun hasEditPermission(vehicle: Vehicle): Boolean {
        var isPermissible: Boolean

        if (!vehicle.permission.isCanEdit) {
            isPermissible = false
        } else {
            isPermissible = true
            if (!BaseApplication.networkUtility.isNetworkConnected()) {
                isPermissible = hasOfflinePermission(vehicle)
            }
        }


        return isPermissible
    }


    //notify content provider data changed for ui update and sync data
    internal fun notifyContentDataChanged(localId: Long, cloudId: Long, actionType: ActionType, recordType: RecordType) {
        // The URI is built from both ids and the action and record types. Nothing is notified when
        // the fragment has no activity.
        val contentUri: Uri = Utility.getContentUri(localId, cloudId, actionType, recordType)
        activity?.contentResolver?.notifyChange(contentUri, null)

    }

    /**
     * Mark reminder complete or recurring
     */
    private fun completeReminder(
        nextReminderDate: String,
        nextReminderOdometer: String
    ) {

        // Relies on reminder and vehicle set by openMarkCompleteDialog. Without a valid token it
        // only dismisses the indicator and posts nothing.
        if (sessionManager.isOAuthTokenValid) {
            val token = sessionManager.getOAuthToken(false)
            val params = HashMap<String, String>()
            params["token"] = token
            params["device_id"] = sessionManager.deviceId
            params["reminder_id"] = reminder.cloudId.toString()
            params["vehicle_id"] = vehicle.vehicleId.toString()
            params["next_reminder_date"] = nextReminderDate
            params["next_reminder_odometer"] = nextReminderOdometer
            params["lang"] = sessionManager.getDefaultLanguage()

            activityIndicator.show()

            requestMaker.postRequest(
                "completReminder",
                null,
                params,
                null
            )
        } else {
            activityIndicator.dismiss()
        }
    }


    /**
     * Searchable picker for folders and vehicles. The search field is shown and the title hidden,
     * the watcher filters the adapter and toggles the no-record layout, and item clicks and the
     * close icon go to the two helpers below.
     */
    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView,
        selector: String,
        filterType: String
    ) {

        val dropDownDialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dropDownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dropDownDialog.setContentView(R.layout.my_spiner_dialog_layout)
        dropDownDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dropDownDialog.setCancelable(false)

        val text = dropDownDialog.findViewById<View>(R.id.etSearch) as EditText
        val spinnerTitle = dropDownDialog.findViewById<View>(R.id.txtSpinnerTitle) as TextView
        val noRecordText = dropDownDialog.findViewById<View>(R.id.txtNoRecordFound) as TextView
        val noRecordLayout = dropDownDialog.findViewById<View>(R.id.rltNoRecordFound) as RelativeLayout
        val imgClose = dropDownDialog.findViewById<View>(R.id.imgClose) as ImageView

        val myriadFont = Utility.getMyriadSemiBold(
            requireContext()
        )

        text.typeface = myriadFont
        text.visibility = View.VISIBLE
        spinnerTitle.visibility = View.GONE
        noRecordText.typeface = myriadFont
        spinnerTitle.typeface = myriadFont

        val lv = dropDownDialog.findViewById<View>(R.id.listViewSpinner) as ListView
        val adapter = PickerAdapter(
            requireContext(),
            selectedItem, itemList
        )
        lv.adapter = adapter

        lv.setOnItemClickListener { parent, view, position, id ->
            onDropDownItemSelected(
                dropDownDialog,
                text,
                itemList,
                txt,
                filterType,
                selector,
                parent,
                view,
                position,
                id
            )
        }

        //// set text change listener on text view
        text.addTextChangedListener(
            ReminderFragDropDownSearchWatcher(
                adapter,
                itemList,
                noRecordLayout
            )
        )

        /// on close button click
        imgClose.setOnClickListener { view ->
            onDropDownCloseClick(text, dropDownDialog, view)
        }

        dropDownDialog.show()

    }

    /**
     * Handles the pick of a folder or vehicle in the drop-down dialog: the position is in the
     * list filtered by the search text, so the picked item is looked up in that list.
     */
    private fun onDropDownItemSelected(
        dropDownDialog: Dialog,
        text: EditText,
        itemList: List<String>,
        txt: TextView,
        filterType: String,
        selector: String,
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        dropDownDialog.dismiss()
        // With items Alpha, Beta and Alder and the search "al", the case-insensitive filter gives
        // Alpha and Alder, so position 1 picks Alder.
        val item = if (text.text.toString().isNotEmpty()) {
            itemList.filter { it.lowercase().contains(text.text.toString().lowercase()) }[position]
        } else {
            itemList[position]
        }
        txt.text = item
        this.selectedItem = item
        // Saves the pick under the name matching the picker's filter type, so onCreateView and the
        // dashboard reply can restore it.
        if (filterType == "FOLDER") {
            sessionManager.filterFolder = item
        } else if (filterType == "VEHICLE") {
            sessionManager.filterVehicle = item
        }

        // Both ids are recomputed from the picked label, folderId by folder name and vehicleId by
        // the shared vehicle label format.
        folderId = dasboard.folderList.find {
            it.folderName == item
        }?.folderId.toString()

        vehicleId = dasboard.vehicleList.find {
            item == "${it.year} ${it.make} ${it.model} (${it.vehicleName})"
        }?.vehicleId.toString()

        try {
            // Only a non-empty selector reads the position as a date type. The folder and vehicle
            // pickers both pass an empty one, so this branch is skipped for them.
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

    /**
     * Close button of the drop-down dialog: clears the search text first, then closes.
     */
    private fun onDropDownCloseClick(text: EditText, dropDownDialog: Dialog, view: View) {
        // The first tap with search text only clears it; a tap on an empty search closes the
        // dialog.
        if (TextUtils.isEmpty(text.text.toString())) dropDownDialog.dismiss() else text.text.clear()
    }

    /**
     * Shows the soft keyboard for the current odometer field of the mark-complete dialog.
     */
    private fun showKeyBoard() {
        // Used by the current-odometer field's edit handlers, so it needs edTxtCurrentOdometer
        // already bound by openMarkCompleteDialog.
        showKeyboard(requireContext(), edTxtCurrentOdometer)
    }

    /**
     * Hides the soft keyboard once the current odometer field is saved.
     */
    private fun dismissKeyBoard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard using the current-odometer field's window token.
        imm.hideSoftInputFromWindow(edTxtCurrentOdometer.windowToken, 0)
    }
}
