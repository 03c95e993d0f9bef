package com.DalveFen.Screens.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashBoardWorkOrderAdapter
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.DashBoardWorkOrderType
import com.DalveFen.Screens.enums.IntervalType
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.Formatter
import com.DalveFen.Screens.support.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WorkOrderFrag : Fragment() {

    internal lateinit var vehicle: Vehicle
    private lateinit var workOrder: WorkOrder
    private lateinit var selectedCheckBoxDate: CheckBox
    private lateinit var datePickerDialog: DatePickerDialog
    private var isRecurringWorkOrder: Boolean = false
    private lateinit var nextReminderDateFromToday: Date
    private lateinit var todayDate: Date
    private lateinit var nextReminderDateFromOriginal: Date
    private lateinit var txtTotalTimeToCompleteValue: TextView
    private lateinit var txtTotalTimeToCompleteValue2: TextView
    private var completion: Long = 0
    private var start: Long = 0
    internal lateinit var workOrderDashBoard: HashMap<DashBoardWorkOrderType, List<WorkOrderDashBoard>>
    internal var workDashBoardList: MutableList<WorkOrderDashBoard> = ArrayList()
    private var selectedItem: String? = null
    internal var workOrderType: DashBoardWorkOrderType = DashBoardWorkOrderType.SHOW_ALL
    internal lateinit var adapter: DashBoardWorkOrderAdapter
    private lateinit var selectedList: ArrayList<String>
    internal lateinit var formatter: Formatter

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
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val layoutParams: WindowManager.LayoutParams?
        val window = dialog.window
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
        completion = Calendar.getInstance().time.time
        txtCompletionDateTimeValue.text = formatDate
        if (TextUtils.isEmpty(txtStartDateTimeValue.text.toString())) {
            txtTotalTimeToCompleteValue.text =
                    resources.getString(R.string.there_is_no_start_date)
        } else {
            start = workOrder.strStartDate.time
            calculateDayTime()
        }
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
        customDateCheckBox.setOnCheckedChangeListener { _, b ->
            if (b) {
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

        val interval = workOrder.intervalValue
        if (interval > 0) {
            if (workOrder.strStartDate != null) {
                val cal = Calendar.getInstance()
                cal.time = workOrder.strStartDate

                if (workOrder.intervalType == IntervalType.DAY) {
                    cal.add(Calendar.HOUR_OF_DAY, (24 * interval).toInt())
                } else if (workOrder.intervalType == IntervalType.MONTH) {
                    cal.add(Calendar.MONTH, interval.toInt())
                } else if (workOrder.intervalType == IntervalType.YEAR) {
                    cal.add(Calendar.MONTH, (12 * interval).toInt())
                }

                nextReminderDateFromOriginal = cal.time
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
                checkBoxNextDate.text = (nextDateString + "  " + formatter.formatToDecimal(interval) + "  " + workOrder.intervalType.value + " from " + startDateString + " ( Your original start date )")

                manageCheckBoxForNextRecurringByDate(
                        checkBoxNextDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            } else {
                manageCheckBoxForNextRecurringByDate(
                        checkBoxNextDate,
                        checkBoxNextDate,
                        checkBoxTodayDate,
                        customDateCheckBox,
                )
            }

            val nextDateFromToday = Calendar.getInstance()

            if (workOrder.intervalType == IntervalType.DAY) {
                nextDateFromToday.add(Calendar.HOUR_OF_DAY, (24 * interval).toInt())
            } else if (workOrder.intervalType == IntervalType.MONTH) {
                nextDateFromToday.add(Calendar.MONTH, interval.toInt())
            } else if (workOrder.intervalType == IntervalType.YEAR) {
                nextDateFromToday.add(Calendar.MONTH, (12 * interval).toInt())
            }
            nextReminderDateFromToday = nextDateFromToday.time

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
            recurringGroup.visibility = View.GONE
        }
        txtStartDateTimeValue.setOnClickListener { mView -> showDateTimePickerMarkAsComplete(mView as TextView) }
        txtCompletionDateTimeValue.setOnClickListener { mView -> showDateTimePickerMarkAsComplete(mView as TextView) }
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnSubmit.setOnClickListener { v ->
            val startDateString = txtStartDateTimeValue.text.toString()
            val completionString = txtCompletionDateTimeValue.text.toString()
            if (TextUtils.isEmpty(startDateString)) {
                Utility.showAlert(resources.getString(R.string.enter_start_date), requireContext())
            } else if (TextUtils.isEmpty(completionString)) {
                Utility.showAlert(resources.getString(R.string.enter_completion_date), requireContext())
            } else {
                dialog.dismiss()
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
                        workOrder.nextRecurringDate = selectedCheckBoxDate.tag as Date
                    }
                    isRecurringWorkOrder = false
                }
                workOrder.isOverDue = false
                workOrder.strStartDate = Formatter.converStringIntoDate(txtStartDateTimeValue.text.toString())
                workOrder.completionDate = Formatter.converStringIntoDate(txtCompletionDateTimeValue.text.toString())
                workOrder.days =
                        txtTotalTimeToCompleteValue.contentDescription.toString().toInt()
                workOrder.months =
                        txtTotalTimeToCompleteValue.tag.toString().toInt()
                workOrder.isOverDue = workOrder.nextRecurringDate.before(Calendar.getInstance().time)
                workOrder.isComplete = true
            }
        }
        dialog.window!!.attributes = layoutParams
        dialog.show()
    }

}
