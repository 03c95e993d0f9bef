package com.DalveFen.Screens.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.BaseApplication
import com.DalveFen.Screens.R
import com.DalveFen.Screens.enums.InspectionStatus
import com.DalveFen.Screens.models.Vehicle
import com.DalveFen.Screens.models.WorkOrder
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility
import java.util.Calendar
import java.util.HashMap

class WorkOrderFrag : Fragment() {
    private lateinit var selectedCheckBoxOdometer:CheckBox
    private lateinit var requestMaker: RequestMaker
    private lateinit var workOrder: WorkOrder
    lateinit var vehicle: Vehicle
    lateinit var sessionManager: SessionManager
    lateinit var activityIndicator: ActivityIndicator

    private var dialogDateInspection = false
    private lateinit var takeActionOpenDialogInspction: Dialog
    private lateinit var txtDateValue: TextView

    private fun takeActionOpenDialogInspection(){
        takeActionOpenDialogInspction= Dialog(requireContext(), R.style.AppTheme)
        takeActionOpenDialogInspction.setContentView(R.layout.take_action_dialog)
        takeActionOpenDialogInspction.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Fonts
        val regular = Utility.getMyriadProRegular(requireContext())
        val semiBold=Utility.getMyriadSemiBold(requireContext())
        // TextView
        val txtTakeActionHeading=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtTakeAction)
        val txtDateIssuesHaveBeenFixed=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtDateIssuesHaveBeenFixed)
        txtDateValue=takeActionOpenDialogInspction.findViewById(R.id.txtDateValue)
        val txtNotes=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtNotes)
        val edTxtNoteValue=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edTxtNoteValue)
        val txtName=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtName)
        val txtSignature=takeActionOpenDialogInspction.findViewById<TextView>(R.id.txtSignature)
        // ScrollView
        val scrollView=takeActionOpenDialogInspction.findViewById<ScrollView>(R.id.scrollView)

        txtTakeActionHeading.typeface=semiBold
        txtDateIssuesHaveBeenFixed.typeface=regular
        txtDateValue.typeface=regular
        txtNotes.typeface=regular
        edTxtNoteValue.typeface=regular
        txtName.typeface=regular
        txtSignature.typeface=regular
        val currentDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().time)
        txtDateValue.text=currentDate
        // CheckBox
        val cbMarkIssueResolve=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbMarkIssueResolve)
        val cbClearForUse=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbClearForUse)
        val cbCertify=takeActionOpenDialogInspction.findViewById<CheckBox>(R.id.cbCertify)
        cbMarkIssueResolve.typeface=regular
        cbClearForUse.typeface=regular
        cbCertify.typeface=regular
        selectedCheckBoxOdometer=cbMarkIssueResolve
        cbMarkIssueResolve.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbMarkIssueResolve,cbClearForUse,cbMarkIssueResolve)
            }else{
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,cbClearForUse,cbMarkIssueResolve)
            }
        }
        cbClearForUse.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked){
                manageCheckBoxForNextRecurringByOdometer(cbClearForUse,cbClearForUse,cbMarkIssueResolve)
            }else{
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer,cbClearForUse,cbMarkIssueResolve)
            }
        }
        cbCertify.setOnCheckedChangeListener { button, isChecked ->
            cbCertify.isChecked=isChecked
        }
        // EditText
        val edTxtName=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edTxtName)
        val edElectronicSignature=takeActionOpenDialogInspction.findViewById<EditText>(R.id.edElectronicSignature)
        edTxtName.typeface=regular
        edElectronicSignature.typeface=regular
        // Buttons
        val btnCancel=takeActionOpenDialogInspction.findViewById<Button>(R.id.btnCancel)
        val btnSubmit=takeActionOpenDialogInspction.findViewById<Button>(R.id.btnSubmit)
        btnCancel.typeface=regular
        btnSubmit.typeface=regular
        txtDateValue.setOnClickListener {
            dialogDateInspection=true
            showDateTimePicker()
        }
        // Actions
        btnCancel.setOnClickListener {
            takeActionOpenDialogInspction.dismiss()
        }
        btnSubmit.setOnClickListener {
            if (!cbCertify.isChecked){
                showAlertMessage(requireContext().getString(R.string.alert),requireContext().getString(R.string.must_certify))
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edTxtNoteValue.text.toString())) {
                edTxtNoteValue.error = resources.getString(R.string.notes_is_required)
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edTxtName.text.toString())) {
                edTxtName.error = resources.getString(R.string.name_is_required)
                return@setOnClickListener
            }
            else if (TextUtils.isEmpty(edElectronicSignature.text.toString())) {
                edElectronicSignature.error = resources.getString(R.string.signature_is_required)
                return@setOnClickListener
            }
            else if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (sessionManager.isOAuthTokenValid) {
                    val token: String = sessionManager.getOAuthToken(false)
                    val dict = HashMap<String,String>()
                    dict.put("token",token)
                    dict.put("device_id",sessionManager.deviceId)
                    dict.put("vehicle_id",vehicle.vehicleId.toString())
                    dict.put("inspection_id",workOrder.inspectionId.toString())
                    dict.put("issues_checkbox","1")
                    dict.put("fiexd_issues_date",txtDateValue.text.toString())
                    dict.put("issues_notes",edTxtNoteValue.text.toString())
                    dict.put("name",edTxtName.text.toString())
                    dict.put("issues_electronic_signature",edElectronicSignature.text.toString())
                    if (cbClearForUse.isChecked){
                        dict.put("clear_for_use","1")
                        dict.put("inspection_status", InspectionStatus.CLEARED_FOR_USE.value)
                    }
                    else{
                        dict.put("clear_for_use","0")
                    }
                    if (cbMarkIssueResolve.isChecked){
                        dict.put("mark_issues_resolved","1")
                        dict.put("inspection_status", InspectionStatus.ISSUES_RESOLVED.value)
                    }
                    else{
                        dict.put("mark_issues_resolved","0")
                    }
                    dict.put("lang", sessionManager.defaultLanguage )
                    takeActionOpenDialogInspction.dismiss()
                    activityIndicator.showWithMessage(resources.getString(R.string.saving_your_record))
                    requestMaker.postRequest(
                        "inspectionIssuesResolved",
                        RequestMaker.ResponseType.JSON, null, dict, null)
                } else {
                    activityIndicator.dismiss()
                }
            }
        }
        takeActionOpenDialogInspction.show()
    }

    // Keeps the two checkboxes mutually exclusive, checking the selected one
    private fun manageCheckBoxForNextRecurringByOdometer(selectedCheckBox:CheckBox, cbClearForUse: CheckBox, cbMarkIssueResolve: CheckBox) {
        selectedCheckBoxOdometer=selectedCheckBox
        if (selectedCheckBox.id==cbClearForUse.id){
            cbClearForUse.isChecked=true
            cbMarkIssueResolve.isChecked=false
        }
        else if ( selectedCheckBox.id==cbMarkIssueResolve.id){
            cbClearForUse.isChecked=false
            cbMarkIssueResolve.isChecked=true
        }
    }

}
