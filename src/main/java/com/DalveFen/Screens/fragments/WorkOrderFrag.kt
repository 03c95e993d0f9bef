package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.adapters.DashBoardWorkOrderAdapter
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.SessionManager
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import kotlin.properties.Delegates

class WorkOrderFrag : Fragment() {

    private var isIssueDateClick = false
    private var isDueDateTimeClick = false
    private var isCompletionDateTime = false

    private lateinit var btnSaveOdometer: Button
    private lateinit var edTxtCurrentOdometer: EditText
    private lateinit var markCompleteDialog: Dialog
    private lateinit var selectedCheckBoxOdometer: CheckBox
    private lateinit var selectedCheckBoxDate: CheckBox
    private lateinit var selectedEditText: EditText
    private lateinit var takeActionOpenDialogInspction: Dialog
    private lateinit var textView10: TextView
    private lateinit var txtDateValue: TextView

    var workDashBoardList: MutableList<WorkOrderDashBoard> = mutableListOf()

    var workOrderType = DashBoardWorkOrderType.SHOW_ALL

    var isMarkupDialogShow = false

    private lateinit var workOrder: WorkOrder



    private lateinit var dasboard: Dashboard

    lateinit var activityIndicator: ActivityIndicator
    lateinit var vehicle: Vehicle
    lateinit var adapter: DashBoardWorkOrderAdapter
    lateinit var sessionManager: SessionManager
    lateinit var formatter: Formatter

    var completion: Long = 0
    var start: Long = 0
    var isStartTimeComplete= false

    private lateinit var calender: Calendar

    private lateinit var nextReminderDateFromToday: Date
    private lateinit var nextReminderDateFromOriginal: Date
    private lateinit var todayDate: Date

    private lateinit var dateSetListener: DatePickerDialog.OnDateSetListener
    private var dialogDate = false
    private var dialogDateInspection = false

    private lateinit var txtTotalTimeToCompleteValue: TextView
    private lateinit var txtTotalTimeToCompleteValue2: TextView

    private var selectedItem: String? = null


    private var isRecurringWorkOrder = false

    private lateinit var requestMaker: RequestMaker
    private lateinit var onRequestListener: OnRequestListener
    lateinit var workOrderDashBoard: HashMap<DashBoardWorkOrderType, List<WorkOrderDashBoard>>
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL

    private lateinit var selectedList: ArrayList<String>
    private lateinit var radioButtonDate : TextView
    private lateinit var radioButtonSelectFolder: RadioButton
    private lateinit var radioButtonSelectVehicle: RadioButton
    private lateinit var radioButtonAllAssets: RadioButton
    private lateinit var textViewFolder : TextView
    private lateinit var customDate: Date
    private lateinit var textView5: TextView
    private lateinit var constraintSelectFolder: ConstraintLayout
    private lateinit var constraintSelectVehicle: ConstraintLayout
    private lateinit var constraintSelectYearOfDate: ConstraintLayout
    private var folderId = ""
    private var vehicleId = ""
    private var dateRangeList = mutableListOf<String>()
    private var textView3: TextView ?= null
    private lateinit var cbCustomDate: CheckBox
    private lateinit var constraintCustomRange: ConstraintLayout
    private lateinit var etFromDate: EditText
    private lateinit var etToDate: EditText
    private lateinit var datePickerDialog: DatePickerDialog
    private var isDatePicker by  Delegates.notNull<Boolean>()
    private var stringForDynamic: String = ""
    private lateinit var datePickerListener: DatePickerDialog.OnDateSetListener
    private var textView8: TextView? = null


}
