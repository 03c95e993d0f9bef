package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashboardReminderAdapter
import com.DalveFen.Screens.enums.DashboardReminderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.FolderDashboard
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.properties.Delegates
import org.json.JSONObject

class ReminderFrag : Fragment() {
    lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    lateinit var adapter: DashboardReminderAdapter
    lateinit var sessionManager: SessionManager
    lateinit var dashboardReminderType: DashboardReminderType

    private lateinit var textView5: TextView
    private lateinit var textView8: TextView
    private lateinit var textView3: TextView
    private lateinit var textView33: TextView
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType
    private lateinit var dasboard: Dashboard
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintCustomRange: ConstraintLayout
    private lateinit var datePickerDialog: DatePickerDialog
    private var dateRangeList: MutableList<String> = mutableListOf()
    var reminderDashBoardList: List<ReminderDashBoard> = ArrayList()
    private lateinit var selectedList: ArrayList<String>
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var typeFace: Typeface
    private var stringForDynamic: String? = null
    private lateinit var textView10: TextView
    private lateinit var radioButtonDate: TextView
    private var folderId: String? = null
    private var vehicleId: String? = null
    private lateinit var recyclerViewReminder: RecyclerView
    private var selectedItem: String? = null
    private var isDatePicker by Delegates.notNull<Boolean>()
    private val datePickerListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            if (isDatePicker) {
                if (year < calendar.get(Calendar.YEAR)) {
                    textView3!!.text = dateRangeList[0]
                } else if (year == calendar.get(Calendar.YEAR)) {
                    textView3!!.text = dateRangeList[1]
                }
            }
        }
    private val calender: Calendar = Calendar.getInstance()
    private val dateSetListener: DatePickerDialog.OnDateSetListener =
        DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            calender.set(Calendar.YEAR, year)
            calender.set(Calendar.MONTH, monthOfYear)
            calender.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }
    private lateinit var selectedEditText: EditText

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_reminder, container, false)
        sessionManager = SessionManager.getInstance()
        typeFace = Utility.getMyriadSemiBold(requireContext())
        recyclerViewReminder = rootView.findViewById(R.id.recyclerView) as RecyclerView
        val txtDashBoardFilter = rootView.findViewById(R.id.txtDashBoardFilter) as TextView
        textView3 = rootView.findViewById(R.id.textViewShowItem) as TextView
        textView10 = rootView.findViewById(R.id.textView10) as TextView
        val edtSearch = rootView.findViewById(R.id.editTextSearch) as EditText
        val imageViewShowItem = rootView.findViewById(R.id.imageViewShowItem) as ImageView
        val imgClearEditText = rootView.findViewById(R.id.imgClearEditText) as ImageView
        val filterBtn = rootView.findViewById(R.id.buttonFilter) as Button
        val cancelBtn = rootView.findViewById(R.id.buttonClose) as Button
        val applyBtn = rootView.findViewById(R.id.buttonSubmit) as Button
        val sortLayout = rootView.findViewById(R.id.constSort) as ConstraintLayout
        val filterLayout = rootView.findViewById(R.id.constFilter) as ConstraintLayout
        radioButtonAllAssets =
            rootView.findViewById(R.id.radioButtonAllAssets) as RadioButton
        radioButtonSelectFolder =
            rootView.findViewById(R.id.radioButtonSelectFoder) as RadioButton
        radioButtonSelectVehicle =
            rootView.findViewById(R.id.radioButtonSelectVehicle) as RadioButton
        radioButtonDate =
            rootView.findViewById(R.id.radioButtonDate) as TextView
        constraintSelectFolder =
            rootView.findViewById(R.id.constraintSelectFolder) as ConstraintLayout
        constraintSelectVehicle =
            rootView.findViewById(R.id.constraintSelectVehicle) as ConstraintLayout
        constraintSelectYearOfDate =
            rootView.findViewById(R.id.constraintSelectYearOfDate) as ConstraintLayout
        constraintCustomRange =
            rootView.findViewById(R.id.constraintCustomRange) as ConstraintLayout
        val jsonObject = JSONObject(sessionManager.fleetAnalysisResponse);
        dasboard = JsonParser.getDashBoardFromJson(jsonObject.getJSONObject("fleetAnalysis"))
        textView8 = rootView.findViewById(R.id.textView8) as TextView
        textView33 = rootView.findViewById(R.id.textView3) as TextView
        textView5 = rootView.findViewById(R.id.textView5) as TextView
        etFromDate = rootView.findViewById(R.id.etFromDate) as EditText
        etToDate = rootView.findViewById(R.id.etToDate) as EditText
        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false

        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false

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

        cancelBtn.setOnClickListener {
            val jsonObject = JSONObject(sessionManager.fleetAnalysisResponse);
            var dashboard =
                JsonParser.getDashBoardFromJson(jsonObject.getJSONObject("fleetAnalysis"))
            textView33.text = "Select Folder"
            textView5.text = "Select Vehicle"
            dasboard = dashboard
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

        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }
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
                    "0", "0", FleetAnalysisType.ALL_VEHICLE.getFleetType(),
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )

            } else if (radioButtonSelectFolder.isChecked) {
                gettingReminderDashboard(
                    folderId, "0", FleetAnalysisType.FOLDER.getFleetType(),
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )

            } else if (radioButtonSelectVehicle.isChecked) {
                gettingReminderDashboard(
                    "0", vehicleId, FleetAnalysisType.VEHICLE.getFleetType(),
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            } else {
                gettingReminderDashboard(
                    "0", "", FleetAnalysisType.VEHICLE.getFleetType(),
                    fleetAnalysisDateRangeType.toString(),
                    etFromDate.text.toString(),
                    etToDate.text.toString()
                )
            }
        }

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
        var datearray = FleetAnalysisDateRangeType.values()
        dateRangeList.clear()
        datearray.forEach {
            dateRangeList.add(it.value)
        }
        constraintSelectYearOfDate.setOnClickListener {
            isDatePicker = true
            openDialogDate(
                "",
                "",
                dateRangeList,
                textView8
            )
        }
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
        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false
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
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker = RequestMaker.getInstance()!!
        val calendar = Calendar.getInstance()
        datePickerDialog = DatePickerDialog(
            requireContext(),
            R.style.datePickerDialogTheme,
            this.datePickerListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )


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

        recyclerViewReminder!!.setHasFixedSize(true)
        recyclerViewReminder!!.layoutManager = layoutManager
        adapter = DashboardReminderAdapter(
            reminderDashBoardList,
            this
        )
        recyclerViewReminder!!.adapter = adapter
        dashboardReminderType = DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON
        textView3!!.text = selectedList[2]

        edtSearch.addTextChangedListener(ReminderFragOnCreateViewClosure13(imgClearEditText, this))
        imageViewShowItem.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3!!)
        }
        textView3!!.setOnClickListener {
            openDialog(selectedItem, "Please Select", selectedList, textView3!!)
        }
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

        textView8.text = fleetAnalysisDateRangeType.value

        return rootView
    }

}
