package com.DalveFen.Screens.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.ServiceDetail
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.support.SessionManager

class WorkOrderFrag : Fragment() {

    private lateinit var vehicle: Vehicle

    private lateinit var workOrder: WorkOrder

    private lateinit var sessionManager: SessionManager

    private fun showCreateNewServiceRecordAlert(title: String, message: String) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val textViewTitle = TextView(requireContext())
        textViewTitle.setPadding(5, 10, 5, 5)
        textViewTitle.text = title
        textViewTitle.textSize = 20f
        textViewTitle.setTextColor(Color.BLACK)
        textViewTitle.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        alertDialogBuilder
            .setCustomTitle(textViewTitle)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                // Opens a new service record prefilled from this work order
                sessionManager.vehicleId = vehicle.vehicleId
                val intent: Intent = Intent(requireContext(), ServiceDetail::class.java)
                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD)
                intent.putExtra("KEY_SERVICE_TITLE", workOrder.title)
                intent.putExtra("KEY_WORK_ORDER_ID", workOrder.cloudId)
                intent.putExtra("KEY_WORK_ORDER_NUMBER", workOrder.workOrderNumber)
                intent.putExtra("INVENTORY_LIST", workOrder.inventoryParts as Parcelable)
                intent.putExtra("KEY_WORK_ORDER_NUMBER", workOrder.workOrderNumber)
                intent.putExtra("KEY_WORK_ORDER_ODOMETER", workOrder.odometer)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                activity?.overridePendingTransition(0, 0)
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.dismiss()
            }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

}
