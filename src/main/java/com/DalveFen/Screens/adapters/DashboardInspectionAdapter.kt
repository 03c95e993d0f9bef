/*
 * Shows dashboard inspections as rows with fixed fonts and text, plus an icon on each row that
 * opens a popup menu. The first menu option opens the inspection read-only in InspectionDetailes.
 * The second asks the owning InspectionFrag to change whether the inspection is shown on the
 * dashboard. The fragment's checkbox decides both that option's label and the flag that is sent,
 * while the third menu entry is always hidden.
 */
package com.DalveFen.Screens.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.InspectionDetailes
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.fragments.InspectionFrag
import com.DalveFen.Screens.models.DashBoardInspection
import com.DalveFen.Screens.providers.InspectionProvider
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

/**
 * currentObject is the fragment whose checkbox state is read and whose hideInspectionDashboard
 * receives the menu's visibility changes.
 */
class DashboardInspectionAdapter(
    private val itemsList: List<DashBoardInspection>,
    private val currentObject: InspectionFrag
) : RecyclerView.Adapter<DashboardInspectionAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cell_dashboard_inspection, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // obj_dashboard is captured by the icon listener, so the popup acts on the inspection
        // bound at this position.
        val obj_dashboard = itemsList[position]
        val myriadProRegular: Typeface = Utility.getMyriadProRegular(holder.itemView.context)
        val myriadSemiBold: Typeface = Utility.getMyriadSemiBold(holder.itemView.context)
        holder.txtIssueDate!!.typeface = myriadSemiBold
        holder.txtOilChange.typeface = myriadSemiBold
        holder.txtFolder!!.typeface = myriadSemiBold
        holder.textView16!!.typeface = myriadSemiBold
        holder.txtPriority!!.typeface = myriadSemiBold
        holder.txtStatus!!.typeface = myriadSemiBold

        holder.txtFolderValue!!.typeface = myriadProRegular
        holder.txtIssueDateValue.typeface = myriadProRegular
        holder.txtVehicleName.typeface = myriadProRegular
        holder.txtPriorityValue.typeface = myriadProRegular
        holder.txtStatusValue.typeface = myriadProRegular

        // The views named status and priority display inspectionDate and inspectedBy, and the
        // title goes into txtOilChange.
        holder.txtIssueDateValue.text = itemsList[position].issue
        holder.txtFolderValue.text = itemsList[position].folderName
        holder.txtVehicleName.text = itemsList[position].vehicleName
        holder.txtOilChange.text = itemsList[position].title
        holder.txtStatusValue.text = itemsList[position].inspectionDate
        holder.txtPriorityValue.text = itemsList[position].inspectedBy

        // The grey background is set on every bind, so reused rows all look the same.
        holder.itemView.setBackgroundColor(Color.parseColor("#E4E4E4"))
        holder.imageView6.setOnClickListener { view: View? ->
            showPopup(
                holder.imageView6,
                holder.imageView6.context,
                obj_dashboard
            )
        }
    }

    /**
     * context is the icon's context and is used to start the details activity. view anchors the
     * popup.
     */
    private fun showPopup(view: View, context: Context, dashBoardInspection: DashBoardInspection) {
        val popup = PopupMenu(view.context, view)
        popup.menuInflater.inflate(R.menu.mark_as_complete_menu, popup.menu)
        // Only the open and hide/unhide entries remain visible from the shared menu resource.
        popup.menu.findItem(R.id.header3).setVisible(false)

        // Label rules: if the box is checked and the inspection is shown, the label is "Hide". If
        // the box is checked and the inspection is not shown, it is "UnHide". If the box is
        // unchecked, it is always "Hide".
        if (currentObject.getChecKBox().isChecked()) {
            if (dashBoardInspection.dashBoardDate.isShowOnDashBoard) popup.menu.findItem(R.id.header2)
                .setTitle("Hide")
            else popup.menu.findItem(R.id.header2).setTitle("UnHide")
        } else {
            popup.menu.findItem(R.id.header2).setTitle("Hide")
        }

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.getItemId()) {
                R.id.header1 -> {
                    popup.dismiss()

                    // Finds the locally stored inspection from the inspection id, the vehicle id
                    // and the session's current user id.
                    val local_id = InspectionProvider.getLocalIdByDashBoard(
                        dashBoardInspection.inspectionId.toLong(),
                        dashBoardInspection.vehicleId.toLong(), SessionManager.getInstance().getUserId()
                    )
                    // The session's vehicle id is set to the opened inspection's vehicle before
                    // the activity starts.
                    SessionManager.getInstance().setVehicleId(dashBoardInspection.vehicleId)

                    val intent = Intent(context, InspectionDetailes::class.java)
                    // The activity receives VIEW mode and the local id under the
                    // "KEY_ACTIVITY_MODE" and "KEY_LOCAL_ID" extras.
                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW)
                    intent.putExtra("KEY_LOCAL_ID", local_id)
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }

                R.id.header2 -> {
                    popup.dismiss()

                    // The flag matches the label chosen above. Checked and shown sends "0" (Hide),
                    // checked and not shown sends "1" (UnHide), and unchecked always sends "0".
                    if (currentObject.getChecKBox().isChecked()) {
                        if (dashBoardInspection.dashBoardDate.isShowOnDashBoard) {
                            currentObject.hideInspectionDashboard(
                                dashBoardInspection.inspectionId.toString(),
                                "0"
                            )
                        } else {
                            currentObject.hideInspectionDashboard(
                                dashBoardInspection.inspectionId.toString(),
                                "1"
                            )
                        }
                    } else {
                        currentObject.hideInspectionDashboard(
                            dashBoardInspection.inspectionId.toString(),
                            "0"
                        )
                    }
                }
            }
            // Returning true marks every menu click as handled, including ids that no branch
            // matches.
            true
        }
        popup.show()
    }

    /**
     * Looks up each row view once per holder. Only imageView6 gets a listener, and the rest are
     * filled in onBindViewHolder.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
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

        init {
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
