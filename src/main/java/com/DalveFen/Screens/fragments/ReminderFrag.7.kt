package com.DalveFen.Screens.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.PickerAdapter
import com.DalveFen.Screens.enums.ActionType
import com.DalveFen.Screens.enums.OwnershipType
import com.DalveFen.Screens.enums.RecordType
import com.DalveFen.Screens.models.Reminder
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

class ReminderFrag : Fragment() {

    internal lateinit var sessionManager: SessionManager
    internal lateinit var activityIndicator: ActivityIndicator
    private lateinit var requestMaker: RequestMaker
    private lateinit var reminder: Reminder
    private lateinit var vehicle: Vehicle
    private var selectedCheckBoxDate: CheckBox? = null
    private var selectedCheckBoxOdometer: CheckBox? = null

    /**
     * Handles action when click on mark complete custom odometer.
     */
    private fun onMarkCompleteCustomOdometerClick(
        vehicle: Vehicle, cbCustomOdometer: CheckBox, cbCompleteByCurrentOdometer: CheckBox,
        cbCompleteByOriginalOdometer: CheckBox, edTxtCustomOdometer: EditText, view: View
    ) {
        if (hasEditPermission(vehicle)) {
            cbCustomOdometer.isChecked = true
            cbCompleteByCurrentOdometer.isChecked = false
            cbCompleteByOriginalOdometer.isChecked = false
            edTxtCustomOdometer.isFocusable = true
            edTxtCustomOdometer.isFocusableInTouchMode = true
            showKeyboard(requireContext(), edTxtCustomOdometer)
            edTxtCustomOdometer.setSelection(edTxtCustomOdometer.text.toString().length)
        }
    }


    /**
     * Manage date checkbox select and deselect
     */
    private fun manageCheckBoxForNextRecurringByDate(
        selectedCheckBox: CheckBox,
        cb1: CheckBox,
        cb2: CheckBox,
        cb3: CheckBox
    ) {


        selectedCheckBoxDate = selectedCheckBox

        when (selectedCheckBox.id) {
            cb1.id -> {
                cb1.isChecked = true
                cb2.isChecked = false
                cb3.isChecked = false
            }

            cb2.id -> {
                cb1.isChecked = false
                cb2.isChecked = true
                cb3.isChecked = false
            }

            cb3.id -> {
                cb1.isChecked = false
                cb2.isChecked = false
                cb3.isChecked = true
            }

        }
    }


    /**
     * to manage odometer interval check box on click
     */
    private fun manageCheckBoxForNextRecurringByOdometer(
        selectedCheckBox: CheckBox,
        cb1: CheckBox,
        cb2: CheckBox,
        cb3: CheckBox
    ) {


        selectedCheckBoxOdometer = selectedCheckBox

        when (selectedCheckBox.id) {
            cb1.id -> {
                cb1.isChecked = true
                cb2.isChecked = false
                cb3.isChecked = false
            }

            cb2.id -> {
                cb1.isChecked = false
                cb2.isChecked = true
                cb3.isChecked = false
            }

            cb3.id -> {
                cb1.isChecked = false
                cb2.isChecked = false
                cb3.isChecked = true
            }

        }
    }


    /**
     * Returns boolean(add/edit reminder permission)
     */


    fun hasAddOrEditPermission(vehicle: Vehicle?): Boolean {
        var isPermissible: Boolean


        if (vehicle != null) {
            if (!vehicle.permission.isCanAdd && !vehicle.permission.isCanEdit) {
                isPermissible = false
            } else {
                isPermissible = true
                if (!BaseApplication.networkUtility.isNetworkConnected()) {
                    isPermissible = hasOfflinePermission(vehicle)
                }
            }
        } else {
            isPermissible = false
        }



        return isPermissible
    }

    /**
     * Returns boolean
     * With/without offline access
     */
    fun hasOfflinePermission(vehicle: Vehicle?): Boolean {
        //offline use is allowed for the session or for fleet vehicles,
        //otherwise show the offline error alert
        if (sessionManager.isOfflineAllowed || (vehicle != null && vehicle!!.ownershipType == OwnershipType.FLEET)) {
            if (!BaseApplication.networkUtility.isErrorAlertAlreadyShown) {
                BaseApplication.networkUtility.isErrorAlertAlreadyShown = true
            }

            return true

        } else {
            showPlanAlerts(
                R.string.network_error,
                R.string.offline_alert_message
            )

            return false
        }


    }


    /**
     * Show alert message.
     */
    fun showAlertMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.ok)
            ) { dialog, which ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Show offline error alert
     */
    fun showPlanAlerts(title: Int, message: Int) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
            .setMessage(message)

            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.view_plans)
            ) { dialog, which ->
                dialog.dismiss()
            }.setNegativeButton(
                resources.getString(R.string.txt_cancel)
            ) { dialog, which ->
                dialog.dismiss()
            }

        val dialog = builder.create()
        dialog.show()
    }


    ///// Function to show keyboard
    private fun showKeyboard(activityContext: Context, editText: EditText) {
        val imm = activityContext.getSystemService(Context.INPUT_METHOD_SERVICE)
        (imm as InputMethodManager)

        if (!editText.hasFocus()) {
            editText.requestFocus()
        }
        editText.post(Runnable {
            imm.showSoftInput(
                editText,
                InputMethodManager.SHOW_FORCED
            )
        })
    }


    fun hasEditPermission(vehicle: Vehicle): Boolean {
        var isPermissible: Boolean

        if (!vehicle.permission.isCanEdit) {
            isPermissible = false
        } else {
            isPermissible = true
            if (!BaseApplication.networkUtility.isNetworkConnected()) {
                isPermissible = hasOfflinePermission(vehicle)
            }
        }


        return isPermissible
    }


    //notify content provider data changed for ui update and sync data
    internal fun notifyContentDataChanged(localId: Long, cloudId: Long, actionType: ActionType, recordType: RecordType) {
        val contentUri: Uri = Utility.getContentUri(localId, cloudId, actionType, recordType)
        activity?.contentResolver?.notifyChange(contentUri, null)

    }

    /**
     * Mark reminder complete or recurring
     */
    private fun completeReminder(
        nextReminderDate: String,
        nextReminderOdometer: String
    ) {

        if (sessionManager.isOAuthTokenValid) {
            val token = sessionManager.getOAuthToken(false)
            val params = HashMap<String, String>()
            params["token"] = token
            params["device_id"] = sessionManager.deviceId
            params["reminder_id"] = reminder.cloudId.toString()
            params["vehicle_id"] = vehicle.vehicleId.toString()
            params["next_reminder_date"] = nextReminderDate
            params["next_reminder_odometer"] = nextReminderOdometer
            params["lang"] = sessionManager.getDefaultLanguage()

            activityIndicator.show()

            requestMaker.postRequest(
                "completReminder",
                null,
                params,
                null
            )
        } else {
            activityIndicator.dismiss()
        }
    }


    private fun openDialog(
        selectedItem: String,
        dialogTitle: String,
        itemList: List<String>,
        txt: TextView,
        selector: String,
        filterType: String
    ) {

        val dropDownDialog = Dialog(requireContext(), R.style.datePickerDialogTheme)
        dropDownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dropDownDialog.setContentView(R.layout.my_spiner_dialog_layout)
        dropDownDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dropDownDialog.setCancelable(false)

        val text = dropDownDialog.findViewById(R.id.etSearch) as EditText
        val spinnerTitle = dropDownDialog.findViewById(R.id.txtSpinnerTitle) as TextView
        val noRecordText = dropDownDialog.findViewById(R.id.txtNoRecordFound) as TextView
        val noRecordLayout = dropDownDialog.findViewById(R.id.rltNoRecordFound) as RelativeLayout
        val imgClose = dropDownDialog.findViewById(R.id.imgClose) as ImageView

        val myriadFont = Utility.getMyriadSemiBold(
            requireContext()
        )

        text.typeface = myriadFont
        text.visibility = View.VISIBLE
        spinnerTitle.visibility = View.GONE
        noRecordText.typeface = myriadFont
        spinnerTitle.typeface = myriadFont

        val lv = dropDownDialog.findViewById(R.id.listViewSpinner) as ListView
        val adapter = PickerAdapter(
            requireContext(),
            selectedItem, itemList
        )
        lv.adapter = adapter

        lv.setOnItemClickListener { parent, view, position, id ->
            onDropDownItemSelected(
                dropDownDialog,
                text,
                itemList,
                txt,
                filterType,
                selector,
                parent,
                view,
                position,
                id
            )
        }

        //// set text change listener on text view
        text.addTextChangedListener(
            ReminderFragOpenDialogClosure6(
                adapter,
                itemList,
                noRecordLayout
            )
        )

        /// on close button click
        imgClose.setOnClickListener { view ->
            onDropDownCloseClick(text, dropDownDialog, view)
        }

        dropDownDialog.show()

    }
}
