package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.DalveFen.Screens.adapters.DashBoardWorkOrderAdapter
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.enums.FleetAnalysisType
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.properties.Delegates
import org.json.JSONObject

class WorkOrderFrag : Fragment() {

    var workDashBoardList: MutableList<WorkOrderDashBoard> = ArrayList()
    lateinit var sessionManager: SessionManager
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private val datePickerListener = DatePickerDialog.OnDateSetListener { _, _, _, _ -> }
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var textView3: TextView
    private lateinit var textView5: TextView
    private lateinit var textViewFolder: TextView
    private lateinit var textView8: TextView
    private lateinit var textView10: TextView
    private lateinit var radioButtonDate: TextView
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    var adapter: DashBoardWorkOrderAdapter? = null
    lateinit var activityIndicator: ActivityIndicator
    private var selectedItem: String? = null
    private lateinit var selectedList: ArrayList<String>
    private var fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL

    private lateinit var requestMaker: RequestMaker
    lateinit var formatter: Formatter
    private lateinit var dasboard: Dashboard

    private var folderId = ""
    private var vehicleId = ""

    private var dateRangeList: MutableList<String> = mutableListOf()
    private var stringForDynamic = ""

    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    //Initializing calendar variable
    private val calender: Calendar = Calendar.getInstance()
    //Initializing dateSetListener variable
    private val dateSetListener = DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
        calender.set(Calendar.YEAR, mYear)
        calender.set(Calendar.MONTH, mMonth)
        calender.set(Calendar.DAY_OF_MONTH, mDay)
        val sdf = SimpleDateFormat(
            "dd/MM/yyyy",
            Locale.US
        )
        selectedEditText?.setText(
            sdf.format(calender.time)
        )
    }
    private var selectedEditText: EditText? = null

    private lateinit var constraintCustomRange: ConstraintLayout

    private var datePickerDialog: DatePickerDialog? = null
    private var isDatePicker: Boolean by Delegates.notNull()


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
        val view = inflater.inflate(R.layout.fragment_work_order, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        sessionManager = SessionManager.getInstance()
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


        etFromDate.isFocusableInTouchMode = false
        etFromDate.isFocusable = false
        etToDate.isFocusableInTouchMode = false
        etToDate.isFocusable = false


        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        }


        constraintSelectFolder.setOnClickListener {
            val list: ArrayList<String> = ArrayList()
            for (folder in dasboard.folderList) {
                list.add(folder.folderName)
            }
            if (list.isEmpty())
                return@setOnClickListener
            openDialog("", "", list, textViewFolder, "", "FOLDER")

        }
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
        dateRangeList.clear()
        for (ageValue in dateRangeValues) {
            dateRangeList.add(ageValue.value)
        }
        constraintSelectYearOfDate.setOnClickListener {
            isDatePicker = true
            openDialogDate("", "", dateRangeList, textView8)
        }



        constraintSelectFolder.isClickable = false
        constraintSelectVehicle.isClickable = false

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
        constSort.visibility = View.GONE
        constFilter.visibility = View.VISIBLE
        buttonFilter.setOnClickListener {
            constFilter.visibility = View.GONE
            constSort.visibility = View.VISIBLE
        }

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
        selectedList = arrayListOf(
            DashBoardWorkOrderType.SHOW_ALL.value,
            DashBoardWorkOrderType.SHOW_ONLY_OPEN.value,
            DashBoardWorkOrderType.SHOW_ONLY_DUE.value,
            DashBoardWorkOrderType.SHOW_OPEN_AND_DUE.value,
            DashBoardWorkOrderType.ONLY_ON_HOLD.value,
            DashBoardWorkOrderType.SHOW_ONLY_IN_PROGRESS.value,
            DashBoardWorkOrderType.SHOW_ONLY_COMPLETED.value
        )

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

        if (sessionManager.filterFolder.isNotEmpty()){
            if (sessionManager.isRadioSelected == "FOLDER") {
                textViewFolder.text = sessionManager.filterFolder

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
        if (sessionManager.filterDate == FleetAnalysisDateRangeType.CUSTOM_RANGE.value) {
            constraintCustomRange.visibility = View.VISIBLE
            etFromDate.setText(sessionManager.fromDate)
            etToDate.setText(sessionManager.toDate)
        } else {
            etFromDate.setText("")
            etToDate.setText("")
        }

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

        if (radioButtonAllAssets.isChecked) {
            stringForDynamic = ""
            stringForDynamic =
                stringForDynamic + "All Vehicles/Assets" + ", " + fleetAnalysisDateRangeType.value
            textView10.text = stringForDynamic
        }

        textView8.text = fleetAnalysisDateRangeType.value


        return view
    }

}
