package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Typeface
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.adapters.DashboardReminderAdapter
import com.DalveFen.Screens.enums.DashboardReminderType
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.models.Reminder
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.SessionManager
import java.util.Calendar
import kotlin.properties.Delegates

class ReminderFrag : Fragment() {
    private var onRequestListener: OnRequestListener? = null
    private var reminder: Reminder? = null
    lateinit var sessionManager: SessionManager
    private var folderId:String?=null
    private var vehicleId:String?=null
    private var stringForDynamic:String?=null
    var  reminderDashBoard:HashMap<DashboardReminderType,List<ReminderDashBoard> >?=null
    private var isMarkupDialogShow:Boolean = false
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType? = null
    lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    private lateinit var selectedCheckBoxOdometer:CheckBox
    private  var isDatePicker:Boolean by Delegates.notNull()
    private lateinit var btnSaveOdometer:Button
    private var typeFace: Typeface? =null
    private var dasboard:Dashboard?=null
    val formatter = Formatter.getInstance()
    var reminderDashBoardList:MutableList<ReminderDashBoard> = ArrayList()
    private var dateRangeList:MutableList<String> = ArrayList()
    private lateinit var recyclerViewReminder: RecyclerView
    lateinit var dashboardReminderType: DashboardReminderType
    lateinit var adapter:DashboardReminderAdapter
    private lateinit var radioButtonAllAssets:RadioButton
    private lateinit var radioButtonSelectFolder:RadioButton
    private lateinit var radioButtonSelectVehicle:RadioButton
    private lateinit var constraintSelectFolder:ConstraintLayout
    private lateinit var constraintCustomRange:ConstraintLayout
    private lateinit var constraintSelectVehicle:ConstraintLayout
    private lateinit var constraintSelectYearOfDate:ConstraintLayout
    private lateinit var textView3:TextView
    private lateinit var textView5:TextView
    private lateinit var selectedCheckBoxDate:CheckBox
    private lateinit var radioButtonDate:TextView
    private lateinit var edTxtCurrentOdometer:EditText
    private lateinit var textView8:TextView
    private lateinit var textView10:TextView
    private lateinit var etFromDate:EditText
    private lateinit var etToDate:EditText
    private lateinit var textView33:TextView
    private lateinit var selectedEditText:EditText
    private lateinit var cbCustomDate:CheckBox
    private var datePickerDialog: DatePickerDialog? = null
    private var markCompleteDialog: Dialog? = null
    private var selectedList: ArrayList<String>? = null
    private var vehicle: Vehicle? = null
    private var selectedItem: String? = null
    private val datePickerListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        calender.set(year, month, dayOfMonth)
    }
    private val calender: Calendar = Calendar.getInstance()
    private val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        calender.set(year, month, dayOfMonth)
    }

}
