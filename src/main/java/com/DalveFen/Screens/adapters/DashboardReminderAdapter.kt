/*
 * Shows dashboard reminder entries as RecyclerView rows and routes taps on them to the reminder
 * detail screen or the owning fragment. Each row is bound from one ReminderDashBoard, which gives
 * folder, vehicle and mileage labels plus the underlying reminder's title and next due date.
 * Tapping a row opens ReminderDetail in view mode. The row's image opens a popup menu with view,
 * edit and mark-complete actions, where edit and mark-complete first check the vehicle's edit
 * permission. Every navigation path first resolves a local id from the reminder's cloud id,
 * vehicle id and the session user, then stores the vehicle id in SessionManager before starting
 * the activity.
 */
package com.DalveFen.Screens.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.ReminderDetail
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.fragments.ReminderFrag
import com.DalveFen.Screens.models.ReminderDashBoard
import com.DalveFen.Screens.providers.ReminderProvider
import com.DalveFen.Screens.providers.VehicleProvider
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

/**
 * The adapter never changes itemsList, so the row count is fixed until the caller changes that
 * same list. frag is used only to open the mark-complete dialog.
 */
class DashboardReminderAdapter(private val itemsList: List<ReminderDashBoard>, private val frag: ReminderFrag) : RecyclerView.Adapter<DashboardReminderAdapter.MyViewHolder>() {

    /**
     * Looks up each child view once when a row is inflated, so binding a recycled row does not
     * search the view tree again.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtOilChange: TextView = view.findViewById(R.id.txtOilChange)
        val txtFolder: TextView = view.findViewById(R.id.txtFolder)
        val txtFolderValue: TextView = view.findViewById(R.id.txtFolderValue)
        val txtOdometer: TextView = view.findViewById(R.id.txtOdometer)
        val txtOdometerValue: TextView = view.findViewById(R.id.txtOdometerValue)
        val btnBarrier: TextView = view.findViewById(R.id.btnBarrier)
        val txtVehicle: TextView = view.findViewById(R.id.txtVehicle)
        val txtVehicleValue: TextView = view.findViewById(R.id.txtVehicleValue)
        val txtDate: TextView = view.findViewById(R.id.txtDate)
        val txtDateValue: TextView = view.findViewById(R.id.txtDateValue)
        val imageView6: ImageView = view.findViewById(R.id.imageView6)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardReminderAdapter.MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_dashboard_reminder, parent, false)
        return MyViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: DashboardReminderAdapter.MyViewHolder, position: Int) {
        val departureItem = itemsList[position]

        // Both typefaces are fetched again on every bind from the row's context.
        val myriadProRegular = Utility.getMyriadProRegular(holder.itemView.context)
        val myriadSemiBold = Utility.getMyriadSemiBold(holder.itemView.context)
        holder.txtDate.typeface = myriadSemiBold
        holder.txtOilChange.typeface = myriadSemiBold
        holder.txtFolder.typeface = myriadSemiBold
        holder.txtVehicle.typeface = myriadSemiBold
        holder.txtOdometer.typeface = myriadSemiBold
        holder.txtFolderValue.typeface = myriadProRegular
        holder.txtVehicleValue.typeface = myriadProRegular
        holder.txtFolderValue.typeface = myriadProRegular
        holder.btnBarrier.typeface = myriadProRegular
        holder.txtOdometerValue.typeface = myriadProRegular

        // The background is set on every bind, so a recycled row never keeps a colour from an
        // earlier use.
        holder.itemView.setBackgroundColor(-0x1b1b1c)
        val ministryOfWork = departureItem.reminder
        holder.txtFolderValue.text = departureItem.folderName
        holder.txtVehicleValue.text = departureItem.vehicleName
        holder.txtOdometerValue.text = departureItem.reminderMilage
        holder.txtOilChange.text = ministryOfWork.title
        // Only the date goes through DateUtility; the mileage and the names are shown exactly as
        // stored.
        var date = DateUtility.formatDate("MMM dd, yyyy", ministryOfWork.nextReminderDate)
        holder.txtDateValue.text = date
        // The id is resolved when the row is tapped, not when it is bound, so the lookup uses
        // whatever session user is current at that moment.
        holder.itemView.setOnClickListener { view ->
            val id = ReminderProvider.getLocalIdDashboard(departureItem.reminder.cloudId, departureItem.reminder.vehicleId, SessionManager.getInstance().userId)
            SessionManager.getInstance().vehicleId = departureItem.reminder.vehicleId
            val openReminder = Intent(view.context, ReminderDetail::class.java)
            openReminder.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)
            openReminder.putExtra("KEY_LOCAL_ID", id)
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity,
            // and Android requires this flag when starting an activity from a non-Activity
            // context.
            openReminder.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            view.context.startActivity(openReminder)
        }
        holder.imageView6.setOnClickListener{ view ->
            showPopup(holder.imageView6 , holder.itemView.context,departureItem)
        }
    }

    /**
     * The menu items are handled by id: header1 views the reminder, header2 edits it, and header3
     * marks it complete. When the vehicle lacks edit permission, header2 and header3 show an alert
     * instead of acting.
     */
    private fun showPopup(view: View, context: Context, reminderDashBoard: ReminderDashBoard) {
        val popup = PopupMenu(view.context, view)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.mark_as_complete_menu, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.header1 -> {
                    val id = ReminderProvider.getLocalIdDashboard(reminderDashBoard.reminder.cloudId, reminderDashBoard.reminder.vehicleId, SessionManager.getInstance().userId)
                    SessionManager.getInstance().vehicleId = reminderDashBoard.reminder.vehicleId
                    val intent = Intent(context, ReminderDetail::class.java)
                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)
                    intent.putExtra("KEY_LOCAL_ID", id)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    popup.dismiss()

                }
                R.id.header2 -> {
                    // Permission is read from the vehicle as it is found at tap time, so a
                    // permission change takes effect without rebinding the row.
                    val vehicle = VehicleProvider.find(reminderDashBoard.reminder.vehicleId, SessionManager.getInstance().userId)
                    if (vehicle.permission.isCanEdit) {
                        val id = ReminderProvider.getLocalIdDashboard(reminderDashBoard.reminder.cloudId, reminderDashBoard.reminder.vehicleId, SessionManager.getInstance().userId)
                        SessionManager.getInstance().vehicleId = reminderDashBoard.reminder.vehicleId
                        val intent = Intent(context, ReminderDetail::class.java)
                        intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.EDIT)
                        intent.putExtra("KEY_LOCAL_ID", id)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        popup.dismiss()

                    } else {
                        showAlertMessage(R.string.alert,
                                R.string.you_do_not_have_permission, context)
                    }
                }
                R.id.header3 -> {
                    // Unlike the other branches, the reminder is looked up by its cloud id alone,
                    // without the vehicle id or the user id.
                    val reminder = ReminderProvider.findLocald(reminderDashBoard.reminder.cloudId)
                    val vehicle = VehicleProvider.find(reminderDashBoard.reminder.vehicleId, SessionManager.getInstance().userId)
                    if (vehicle.permission.isCanEdit) {
                        // The fragment opens the completion dialog for this vehicle and reminder.
                        frag.openMarkCompleteDialog(vehicle, reminder)
                    } else {
                        showAlertMessage(R.string.alert, R.string.you_do_not_have_permission, context)
                    }
                }
            }
            // Returning true marks every click as handled, including clicks on ids that match no
            // branch.
            true
        }
        popup.show()
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK to close it.
     */
    fun showAlertMessage(title: Int, message: Int, context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(context.resources.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        val alert = builder.create()
        alert.show()
    }



    override fun getItemCount(): Int {

        return itemsList.size
    }
    /**
     * Rebinds every row from the same itemsList. The adapter has no way to replace the list, so
     * new data appears only if that list object has itself changed.
     */
    fun recyclerView() {
        notifyDataSetChanged()
    }
}
