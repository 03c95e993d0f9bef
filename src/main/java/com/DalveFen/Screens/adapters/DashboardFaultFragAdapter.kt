/*
 * Shows fault codes as dashboard rows in a RecyclerView and gives each row a popup menu. The
 * menu's actions call back into the owning FaultFrag or open WorkOrderDetail to create a work
 * order. onBindViewHolder styles and fills the row and hooks up the menu icon. showPopup reuses
 * mark_as_complete_menu and relabels two of its items. It reads FaultFrag's checKBox both when
 * titling header2 and when handling a tap on it, so the shown title and the hide flag that is sent
 * agree.
 */
package com.DalveFen.Screens.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.WorkOrderDetail
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.fragments.FaultFrag
import com.DalveFen.Screens.models.FaultCode
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

/**
 * The type Dashboard fault frag adapter.
 */
class DashboardFaultFragAdapter(

    private var itemsList: MutableList<FaultCode>,
    private var currentObject: FaultFrag
) : RecyclerView.Adapter<DashboardFaultFragAdapter.MyViewHolder>() {

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{
        val inflater = LayoutInflater.from(parent.context);
        val view = inflater.inflate(R.layout.cell_fault_frag, parent, false);

        return MyViewHolder(view)
    }

    /**
     * As in the work order rows, label views get the semi-bold face and value views the regular
     * one on every bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val faultCode = itemsList[position]
        val typeFaceRegular = Utility.getMyriadProRegular(holder.itemView.context)
        val typeFaceBold = Utility.getMyriadSemiBold(holder.itemView.context)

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

        holder.txtFolderValue.text = itemsList[position].folderName
        holder.txtOilChange.text = itemsList[position].title
        holder.txtPriorityValue.text = itemsList[position].status
        holder.txtStatusValue.text = itemsList[position].priority
        holder.txtIssueDateValue.text = itemsList[position].gpsDate
        holder.txtVehicleName.text = itemsList[position].vehicleName

        // The background is set again on each bind. toInt() turns the Long literal into an ARGB
        // int.
        holder.itemView.setBackgroundColor(0xFFE4E4E4.toInt())

        holder.imageView6.setOnClickListener {
            // The click passes the position this row was bound at, and showFaultCodeDialog
            // receives that index.
            showPopup(holder.imageView6, holder.imageView6.context, faultCode, position)
        }
    }

    private fun showPopup(view: View, context: Context, faultCode: FaultCode, pos : Int) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.inflate(R.menu.mark_as_complete_menu)

        // header3 is forced visible and retitled because this shared menu resource is also used by
        // the work order rows, where header3 means mark complete.
        popupMenu.menu.findItem(R.id.header3).isVisible = true
        popupMenu.menu.findItem(R.id.header3).title = "Create Work Order"

        // With the checkbox checked, header2 toggles: a hidden fault reads Unhide and any other
        // reads Hide. With it unchecked, header2 always reads Hide.
        if (currentObject.checKBox.isChecked) {
           if (faultCode.isHidden) popupMenu.menu.findItem(R.id.header2).setTitle("Unhide")
        else popupMenu.menu.findItem(R.id.header2).setTitle("Hide")
        } else {
            popupMenu.menu.findItem(R.id.header2).setTitle("Hide")
        }

        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                // The menu is dismissed before FaultFrag opens its fault code dialog.
                R.id.header1 -> {
                    popupMenu.dismiss()
                    currentObject.showFaultCodeDialog(faultCode, pos)
                }

                R.id.header2 -> {
                    popupMenu.dismiss()
                    // The flag follows the title logic. For example, checkbox checked and isHidden
                    // true sends 0; every other case sends 1. The fault id is sent as a string.
                    if (currentObject.checKBox.isChecked) {
                        if( faultCode.isHidden)
                            currentObject.hideUnHideFaultDashboard(faultCode.id.toString(), "0")
                        else
                            currentObject.hideUnHideFaultDashboard(faultCode.id.toString(), "1")
                    }
                    else {
                        currentObject.hideUnHideFaultDashboard(faultCode.id.toString(), "1")
                    }
                }

                // Starts a new work order in ADD mode, marked as coming from a fault code and
                // titled with the fault's title. The session vehicle id is set before launching so
                // it matches the fault's vehicle.
                R.id.header3 -> {
                    SessionManager.getInstance().setVehicleId(faultCode.vehicleId)
                    val intent = Intent(context, WorkOrderDetail::class.java)
                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("KEY_IS_FAULT_CODE", true)
                    intent.putExtra("KEY_SERVICE_TITLE", faultCode.title)
                    context.startActivity(intent)
                }
                else -> {}
            }
            // Returning true marks the click as handled for every item id.
            true
        }

        popupMenu.show()
    }

    /**
     * The count follows the list passed in at construction.
     */
    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * Each view is looked up once per holder, in the constructor, and reused by every bind.
     */
    inner class MyViewHolder : RecyclerView.ViewHolder {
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
