/*
 * Shows dashboard work orders as RecyclerView rows and sends taps on them to the work order detail
 * screen or to a per-row popup menu. onCreateViewHolder inflates each row, and MyViewHolder caches
 * its views. onBindViewHolder fills those views from the WorkOrderDashBoard at that position and
 * attaches the row and menu-icon listeners. showPopup builds one row's menu with three actions:
 * view, edit if the vehicle's permission allows it, or mark complete through the owning
 * WorkOrderFrag. Each launch of WorkOrderDetail first stores the row's vehicle id in the session,
 * and a denied action ends in showAlertMessage.
 */
package com.DalveFen.Screens.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.WorkOrderDetail
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.enums.WorkOrderStatus
import com.DalveFen.Screens.fragments.WorkOrderFrag
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.models.WorkOrderDashBoard
import com.DalveFen.Screens.providers.VehicleProvider
import com.DalveFen.Screens.providers.WorkOrderProvider
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

/**
 * The type Dash board work order adapter.
 */
class DashBoardWorkOrderAdapter(

    private var workDashBoardList: MutableList<WorkOrderDashBoard>,
    private var currentClass: WorkOrderFrag
) : RecyclerView.Adapter<DashBoardWorkOrderAdapter.MyViewHolder>() {

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the returned view
     * to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val inflater = LayoutInflater.from(parent.context);
        val view = inflater.inflate(R.layout.cell_dashboard_workorder, parent, false);

        return MyViewHolder(view)
    }

    /**
     * Typefaces are fetched and set again on every bind. All label views get the semi-bold face
     * and all value views the regular one, so a recycled holder keeps the same styling whichever
     * row it showed before.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val typeFaceRegular = Utility.getMyriadProRegular(holder.itemView.context)
        val typeFaceBold = Utility.getMyriadSemiBold(holder.itemView.context)

        val dashBoardWorkOrderModel = workDashBoardList[position]
        holder.txtFolderValue.text = dashBoardWorkOrderModel.folderName
        holder.txtVehicleName.text = dashBoardWorkOrderModel.vehicleName
        holder.txtOilChange.text =dashBoardWorkOrderModel.workOrder.title

        // The issue date is held as a string and reformatted by DateUtility into month, day, year
        // and 12-hour time with an AM/PM marker. The string template makes the text a String.
        holder.txtIssueDateValue.text = "${DateUtility.formatDate(
            "MMM dd, yyyy, hh:mm a",
            dashBoardWorkOrderModel.workOrder.strIssueDate
        )}"
        // The due date uses the same pattern and is written into txtPriorityValue.
        holder.txtPriorityValue.text = "${DateUtility.formatDate(
            "MMM dd, yyyy, hh:mm a",
            dashBoardWorkOrderModel.workOrder.strDueDate
        )}"

        holder.txtIssueDate.typeface = typeFaceBold
        holder.txtOilChange.typeface = typeFaceBold
        holder.txtFolder.typeface = typeFaceBold

        holder.textView16.typeface = typeFaceBold
        holder.txtPriority.typeface = typeFaceBold
        holder.txtStatus.typeface = typeFaceBold

        holder.txtFolderValue.typeface = typeFaceRegular
        holder.txtIssueDateValue.typeface = typeFaceRegular
        holder.txtVehicleName.typeface = typeFaceRegular
        holder.txtPriorityValue.typeface = typeFaceRegular
        holder.txtStatusValue.typeface = typeFaceRegular

        // The status is shown through its value string, the same field showPopup compares against
        // COMPLETED.
        holder.txtStatusValue.text = dashBoardWorkOrderModel.workOrder.status.value
        // 0xFFE4E4E4 is above Int.MAX_VALUE, so Kotlin types the literal as Long. toInt() keeps
        // the low 32 bits, which gives the opaque ARGB int that setBackgroundColor expects. The
        // colour is reset on each bind.
        holder.itemView.setBackgroundColor(0xFFE4E4E4.toInt())

        // The local id is looked up when the row is tapped, not when it is bound, using the cloud
        // id, vehicle id and current session user id. The popup's view action repeats this same
        // lookup and launch.
        holder.itemView.setOnClickListener {
            val localIdDashBoard = WorkOrderProvider.getLocalIdDashBoard(dashBoardWorkOrderModel.workOrder.cloudId, dashBoardWorkOrderModel.workOrder.vehicleId, SessionManager.getInstance().userId)
            // The session vehicle id is set before startActivity, so it already holds this row's
            // vehicle when WorkOrderDetail is created.
            SessionManager.getInstance().setVehicleId(dashBoardWorkOrderModel.workOrder.vehicleId)

            val intent = Intent(it.context, WorkOrderDetail::class.java)
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)
            intent.putExtra("KEY_LOCAL_ID", localIdDashBoard)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            it.context.startActivity(intent)
        }

        holder.imageView6.setOnClickListener {
            showPopup(holder.imageView6, holder.itemView.context, dashBoardWorkOrderModel)
        }
    }

    /**
     * Launches and alerts use the context parameter. view.context only builds the menu anchored to
     * the icon.
     */
    private fun showPopup(view: View, context: Context, workOrderDashboard: WorkOrderDashBoard) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.inflate(R.menu.mark_as_complete_menu)

        // The work order is looked up once, when the menu opens. That snapshot decides whether
        // header3 is shown and is the object header3 passes on, so changes made while the menu is
        // open are not reflected.
        val workOrder: WorkOrder? = WorkOrderProvider.findByCloudId(workOrderDashboard.workOrder.cloudId, workOrderDashboard.workOrder.vehicleId, SessionManager.getInstance().userId)
        if (workOrder != null) {
            // Statuses are compared by value string. A completed order hides header3. A lookup
            // that returns null leaves header3 visible, and tapping it then only dismisses the
            // menu.
            if (workOrder.status.value == WorkOrderStatus.COMPLETED.value) {
                popupMenu.menu.findItem(R.id.header3)?.isVisible = false
            }
        }

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // View: opens WorkOrderDetail in VIEW mode for this row, the same as tapping the
                // row itself.
                R.id.header1 -> {
                    val localIdDashBoard = WorkOrderProvider.getLocalIdDashBoard(
                        workOrderDashboard.workOrder.cloudId,
                        workOrderDashboard.workOrder.vehicleId,
                        SessionManager.getInstance().userId
                    )
                    SessionManager.getInstance().setVehicleId(workOrderDashboard.workOrder.vehicleId)

                    val intent = Intent(context, WorkOrderDetail::class.java)
                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)
                    intent.putExtra("KEY_LOCAL_ID", localIdDashBoard)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    popupMenu.dismiss()
                }
                R.id.header2 -> {
                    // Edit: opens in EDIT mode only if the vehicle found for this user has edit
                    // permission; otherwise an alert is shown and the menu is not dismissed.
                    if (VehicleProvider.find(
                            workOrderDashboard.workOrder.vehicleId,
                            SessionManager.getInstance().userId
                        ).permission.isCanEdit
                    ) {
                        val localIdDashBoard = WorkOrderProvider.getLocalIdDashBoard(
                            workOrderDashboard.workOrder.cloudId,
                            workOrderDashboard.workOrder.vehicleId,
                            SessionManager.getInstance().userId
                        )
                        SessionManager.getInstance().setVehicleId(workOrderDashboard.workOrder.vehicleId)

                        val intent = Intent(context, WorkOrderDetail::class.java)
                        intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.EDIT)
                        intent.putExtra("KEY_LOCAL_ID", localIdDashBoard)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        popupMenu.dismiss()
                    } else {
                        showAlertMessage(
                            R.string.alert,
                            R.string.you_do_not_have_permission,
                            context
                        )
                    }
                }
                // Mark complete also checks edit permission, then hands the snapshot work order
                // and the vehicle to WorkOrderFrag, which owns the completion dialog.
                R.id.header3 -> {
                    if (workOrder != null) {
                        val vehicle = VehicleProvider.find(
                            workOrderDashboard.workOrder.vehicleId,
                            SessionManager.getInstance().userId
                        )
                        if (vehicle.permission.isCanEdit) {
                            currentClass.takeMarkCompletedDialog(workOrder, vehicle)
                        } else {
                            showAlertMessage(
                                R.string.alert,
                                R.string.you_do_not_have_permission,
                                context
                            )
                        }
                    } else {
                        popupMenu.dismiss()
                    }
                }
                else -> {
                }
            }
            // Returning true marks every click as handled, including ids the when does not match.
            true
        }

        popupMenu.show()
    }

    /**
     * Show alert message.
     *
     * @param title   the title res
     * @param message the message res
     * @param context the context
     */
    fun showAlertMessage(title : Int, message : Int, context: Context) {
        // The dialog takes string resource ids and is non-cancelable, so back presses and outside
        // taps do not close it; only OK dismisses it.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getResources().getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * The count follows the list passed in at construction, which this adapter never replaces.
     */
    override fun getItemCount(): Int {
        return workDashBoardList.size
    }

    /**
     * Each view is looked up once, in the constructor, and every later bind of this holder reuses
     * it. The class is inner, so each holder keeps a reference to the adapter.
     */
    inner class MyViewHolder: RecyclerView.ViewHolder {
        val txtOilChange: TextView
        val imageView6: ImageView
        val txtVehicleName: TextView
        val txtFolder: TextView
        val txtIssueDate: TextView
        val textView16: TextView
        val txtPriority: TextView
        val txtStatus: TextView
        val txtFolderValue: TextView
        val txtIssueDateValue: TextView
        val txtPriorityValue: TextView
        val txtStatusValue: TextView

        constructor(view: View) : super(view) {
            txtOilChange = view.findViewById(R.id.txtOilChange)
            imageView6 = view.findViewById(R.id.imageView6)
            txtVehicleName = view.findViewById(R.id.txtVehicleName)
            txtFolder = view.findViewById(R.id.txtFolder)
            txtIssueDate = view.findViewById(R.id.txtIssueDate)
            textView16 = view.findViewById(R.id.textView16)
            txtPriority = view.findViewById(R.id.txtPriority)
            txtStatus = view.findViewById(R.id.txtStatus)
            txtFolderValue = view.findViewById(R.id.txtFolderValue)
            txtIssueDateValue = view.findViewById(R.id.txtIssueDateValue)
            txtPriorityValue = view.findViewById(R.id.txtPriorityValue)
            txtStatusValue = view.findViewById(R.id.txtStatusValue)
        }
    }
}
