/*
 * Shows fault codes fetched from the server through the shared RequestMaker and lets the user
 * hide, unhide or turn a code into a work order. The full server list is kept in
 * faultDashBoardList. The list actually drawn, hiddenOrShowList, is rebuilt from it according to
 * the checkbox. The request listener is registered in onResume, which also fires a fetch, and
 * removed in onStop. Responses are routed by request id to the two parse methods, and both replace
 * the full list and rebuild the drawn list. showFaultCodeDialog builds a detail popup whose rows
 * come from a JSON field config in the session, filled from the code's gpsData.
 */
package com.DalveFen.Screens.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.DalveFen.Screens.R
import com.DalveFen.Screens.adapters.DashboardFaultFragAdapter
import com.DalveFen.Screens.enums.ActivityMode
import com.DalveFen.Screens.interfaces.OnRequestListener
import com.DalveFen.Screens.models.FaultCode
import com.DalveFen.Screens.services.RequestMaker
import com.DalveFen.Screens.support.ActivityIndicator
import com.DalveFen.Screens.support.DateUtility
import com.DalveFen.Screens.support.JsonParser
import com.DalveFen.Screens.support.SessionManager
import com.DalveFen.Screens.support.Utility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds two lists: the full server result and the filtered copy that the adapter draws.
 */
class FaultFrag: Fragment()
{

    lateinit var adapter:  DashboardFaultFragAdapter
    private lateinit var requestMaker: RequestMaker
    /**
     * Last list returned by the server; each parse method clears and refills it, so it never
     * accumulates across responses.
     */
    val faultDashBoardList = java.util.ArrayList<FaultCode>()
    /**
     * The adapter receives this same instance, so it is only changed in place with clear/addAll
     * and followed by notifyDataSetChanged.
     */
    val hiddenOrShowList = java.util.ArrayList<FaultCode>()
    private lateinit var sessionManager: SessionManager
    private lateinit var activityIndicator: ActivityIndicator
    /**
     * Public so callers outside the listener can read the filter state; the parse methods and the
     * dialog both branch on isChecked.
     */
    lateinit var checkBox: CheckBox
    private lateinit var editTextSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the progress dialog if a request is still pending when the fragment goes away.
        if (activityIndicator.isShowing) {
            activityIndicator.dismiss()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fault_frag,container,false)
        val faultCodeList  = view.findViewById<RecyclerView>(R.id.recyclerView)
        checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        editTextSearch   = view.findViewById(R.id.editTextSearch)
        val imgClearSearch = view.findViewById<ImageView>(R.id.imgClearEditText)
        val regularTypeface = Utility.getMyriadProRegular(context);
        Utility.getMyriadSemiBold(context);
        // The session, indicator and request maker are only set here, so onResume and onDestroy
        // depend on onCreateView having run first.
        sessionManager = SessionManager.getInstance()
        activityIndicator = ActivityIndicator(requireContext())
        requestMaker    = RequestMaker.getInstance()
        checkBox.typeface  = regularTypeface
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The RecyclerView's own size does not change with its contents, so layout can skip
        // re-measuring when items change.
        faultCodeList.setHasFixedSize(true)
        faultCodeList.setLayoutManager(linearLayoutManager )
        // The adapter receives the filtered list, not the full one, plus a reference to this
        // fragment.
        adapter = DashboardFaultFragAdapter(hiddenOrShowList, this@FaultFrag)
        faultCodeList.adapter = adapter

        imgClearSearch.setOnClickListener {
            // Clearing the text also fires the attached text watcher before the clear icon is
            // hidden.
            editTextSearch.setText("")
            imgClearSearch.visibility = View.GONE
        }
        editTextSearch.addTextChangedListener(FaultFragSearchWatcher(imgClearSearch,this@FaultFrag))

        // Checked shows every fault code, unchecked only the ones not hidden
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                hiddenOrShowList.clear()
                hiddenOrShowList.addAll(faultDashBoardList)
                adapter.notifyDataSetChanged()
            } else {
                hiddenOrShowList.clear()
                val list  = ArrayList<FaultCode>()
                faultDashBoardList.forEach { e->
                    if(!e.isHidden){
                        list.add(e)
                    }
                }
                hiddenOrShowList.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
        return view
    }

    /**
     * Does nothing, not even show the spinner, when the OAuth token is invalid; otherwise the
     * reply comes back to onRequestListener under the id "getFaultCodes".
     */
    private fun gettingFaultCodeDashboard() {
        if (sessionManager.isOAuthTokenValid) {
            val token = sessionManager.getOAuthToken(false)
            val parameters = HashMap<String, String>()
            val deviceId = sessionManager.deviceId
            parameters["device_id"] = deviceId
            parameters["token"] = token
            activityIndicator.show()
            requestMaker.postRequest("getFaultCodes", null, parameters, null)
        }
    }


     /**
      * Uses the same guard and parameters as the fetch, plus the code id and the flag value; the
      * reply, id "hideUnhideDashboardFaultCodes", carries a full fault list that replaces the
      * current one.
      */
     fun hideUnHideFaultDashboard(faultCodeId:String,isShowDashBoard:String) {
        if (sessionManager.isOAuthTokenValid) {
            val token = sessionManager.getOAuthToken(false)
            val parameters = HashMap<String, String>()
            val deviceId = sessionManager.deviceId
            parameters["device_id"] = deviceId
            parameters["token"] = token
            parameters["fault_code_id"] = faultCodeId
            parameters["isShowOnDashboard"] = isShowDashBoard
            activityIndicator.show()
            requestMaker.postRequest("hideUnhideDashboardFaultCodes", null, parameters, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered before the request is posted so the reply has a receiver, and
        // every return to the screen refetches.
        requestMaker.setRequestListener(onRequestListener)
        gettingFaultCodeDashboard()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onResume.
        requestMaker.removeRequestListener(onRequestListener)
    }

     /**
      * onResponse dismisses the spinner before anything else, compares ids ignoring case and
      * ignores unknown ids; onError only dismisses, so the list keeps its previous contents.
      */
     var onRequestListener: OnRequestListener = object : OnRequestListener {
        override fun onPreRequest(requestId: String) {}
        override fun onResponse(
            requestId: String,
            result: String,
            extra: Map<String, Any>
        )
        {
            activityIndicator.dismiss()
            if (requestId.equals("getFaultCodes", ignoreCase = true)) {
                parseFaultCodesDashboard(result)
            } else if (requestId.equals("hideUnhideDashboardFaultCodes", ignoreCase = true)) {
                parseHideUnHideFaultCode(result)
            }
        }
        override fun onError(requestId: String, e: Exception, extra: Map<String, Any>) {
            activityIndicator.dismiss()
        }
    }


     /**
      * Needs status_code, title and message in the reply; a missing key throws JSONException,
      * which is printed and leaves both lists as they were, as does any status other than 200.
      */
     fun parseHideUnHideFaultCode(result: String) {
        try {
            val objectResult = result.let { JSONObject(it) }
            val statusCode = objectResult.getInt("status_code")
            val message = objectResult.getString("title")
            val description = objectResult.getString("message")
            if (statusCode == 200) {
                // Cleared before parsing so the reply replaces the list instead of appending to
                // it.
                faultDashBoardList.clear()
                JsonParser.getFaultCodes(objectResult, faultDashBoardList)
                // The reply is filtered with the same rule as the checkbox listener, so the view
                // stays consistent with the current toggle.
                if (checkBox.isChecked) {
                    hiddenOrShowList.clear()
                    hiddenOrShowList.addAll(faultDashBoardList)
                    adapter.notifyDataSetChanged()
                } else {
                    hiddenOrShowList.clear()
                    val list  = ArrayList<FaultCode>()
                    faultDashBoardList.forEach { e->
                        if(!e.isHidden){
                            list.add(e)
                        }
                    }
                    hiddenOrShowList.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

     /**
      * Same flow as parseHideUnHideFaultCode, but for the initial fetch reply.
      */
     fun parseFaultCodesDashboard(result: String) {
        try {
            val objectResult = result.let { JSONObject(it) }
            val statusCode = objectResult.getInt("status_code")
            val message = objectResult.getString("title")
            val description = objectResult.getString("message")
            if (statusCode == 200) {
                faultDashBoardList.clear()
                JsonParser.getFaultCodes(objectResult,faultDashBoardList)
                if (checkBox.isChecked) {
                    hiddenOrShowList.clear()
                    hiddenOrShowList.addAll(faultDashBoardList)

                    adapter.notifyDataSetChanged()
                } else {
                    hiddenOrShowList.clear()
                    val list  = ArrayList<FaultCode>()
                    faultDashBoardList.forEach { e->
                        if(!e.isHidden){
                            list.add(e)
                        }
                    }
                    hiddenOrShowList.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

     /**
      * Returns the same checkbox that onCreateView assigned.
      */
     fun getChecKBox():CheckBox{
        return checkBox
    }


    fun showFaultCodeDialog(faultCode: FaultCode, pos: Int) {
        val myDialog = Dialog(requireContext(),R.style.datePickerDialogTheme)
        myDialog.setContentView(R.layout.layout_fault_code_dashboard)
        // Not cancelable, so back-press and outside taps do nothing; only the three buttons close
        // it.
        myDialog.setCancelable(false)
        val txtHeader = myDialog.findViewById<TextView>(R.id.txtHeader)
        val btnClose = myDialog.findViewById<Button>(R.id.btnClose)
        val btnUnHide = myDialog.findViewById<Button>(R.id.btnUnHide)
        val btnCreateWorkOrder = myDialog.findViewById<Button>(R.id.btnCreateWorkOrder)
        val lltDynamicContainer = myDialog.findViewById<LinearLayout?>(R.id.lltDynamicContainerView)!!
        val mPro = Utility.getMyriadProRegular(requireContext())
        val mProSemibold = Utility.getMyriadSemiBold(requireContext())
        txtHeader.typeface = mProSemibold
        btnClose.typeface = mPro
        btnUnHide.typeface = mPro
        btnCreateWorkOrder.typeface = mPro
        val isHidden = faultCode.isHidden
        // The button label reflects the code's current hidden state.
        if(isHidden){
            btnUnHide.text = "Unhide"
        }else{
            btnUnHide.text = "Hide"
        }

        btnClose.setOnClickListener {
            myDialog.dismiss()
        }

        btnUnHide.setOnClickListener {
            myDialog.dismiss()
            // Trace: checked and hidden sends "0", checked and visible sends "1", and unchecked
            // always sends "1". In unchecked mode only non-hidden codes are listed, so both
            // branches give "1" for a visible code.
            if(getChecKBox().isChecked){
                if (faultCode.isHidden){
                    hideUnHideFaultDashboard(faultCode.id.toString(),"0")
                }else{
                    hideUnHideFaultDashboard(faultCode.id.toString(),"1")
                }
            }else{
                hideUnHideFaultDashboard(faultCode.id.toString(),"1")
            }
        }
        btnCreateWorkOrder.setOnClickListener {
            myDialog.dismiss()
            // The vehicle id is written to the session singleton before the work-order screen
            // starts; the extras mark the screen as add mode for a fault code.
            SessionManager.getInstance().vehicleId = faultCode.vehicleId.toLong()
            val i = Intent(context, WorkOrderDetail::class.java)
            i.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD)
            i.putExtra("KEY_IS_FAULT_CODE", true)
            i.putExtra("KEY_SERVICE_TITLE", faultCode.title)
            // NEW_TASK is set because the intent is started from the fragment's context rather
            // than through the fragment.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(i)
        }
        val popDataJsonString = sessionManager.faultCodePopData
        // An unparsable config string yields an empty array, so no rows are added and the popup
        // shows only the header and buttons.
        val jArray = try { JSONArray(popDataJsonString) } catch (e: JSONException) { JSONArray() }
        val gpsData = faultCode.gpsData
        // An unparsable gpsData yields an empty object, so every configured row shows its label
        // with an empty value box.
        val json = try { JSONObject(gpsData) } catch (e: JSONException) { JSONObject() }
        for (i in 0 until jArray.length()) {
            val obj = jArray.getJSONObject(i)
            // Each config entry must have key, label_text and type strings; getString throws
            // JSONException here, and nothing in this method catches it.
            val key = obj.getString("key").toString()
            val label_text = obj.getString("label_text").toString()
            val type = obj.getString("type").toString()
            val textView_label = TextView(requireContext())
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins, setPadding and minHeight take raw pixels, so these sizes vary with
            // screen density.
            layoutParams.setMargins(0, 5, 0, 0)
            val textView_Value = TextView(requireContext())
            textView_Value.setPadding(5, 0, 5, 0)
            textView_Value.layoutParams = layoutParams
            val dimension21: Int = 50
            textView_Value.minHeight = dimension21
            textView_Value.gravity = Gravity.CENTER_VERTICAL
            textView_label.layoutParams = layoutParams
            textView_label.typeface = mProSemibold
            textView_label.textSize = 18f
            textView_label.setTextColor(Color.BLACK)
            textView_Value.setBackgroundResource(R.drawable.back)
            val dimension22: Float = 17f
            textView_Value.textSize = dimension22
            textView_Value.typeface = mPro
            textView_label.text = label_text
            // A key missing from gpsData still adds the label and an empty value view.
            if (json.has(key)) {
                if (key == "dateTime") {
                    val value = json.getString(key)!!
                    // dateTime is expected to be a numeric string; toLong passes it to
                    // DateUtility, and a non-numeric value throws NumberFormatException.
                    textView_Value.text = DateUtility.convertDate(value.toLong())
                } else {
                    textView_Value.text = json.getString(key)!!
                    // The raw value set just above stays unless it maps: "1" gives Low, "2" gives
                    // Medium, "3" to "10" give High, and "0" or "11" stay as digits. Non-numeric
                    // text makes toInt throw.
                    if (key == "repairImportance") {
                        val value = json.getString(key)!!
                        if (value.toInt() == 1) {
                            textView_Value.text = "Low"
                        } else if (value.toInt() == 2) {
                            textView_Value.text = "Medium"
                        } else if (value.toInt() in 3..10) {
                            textView_Value.text = "High"
                        }
                    }
                }
            }
            lltDynamicContainer.addView(textView_label)
            lltDynamicContainer.addView(textView_Value)
        }

        myDialog.show()
        val window: Window? = myDialog.getWindow()
        // The window size is set after show so the popup spans the screen width and wraps its
        // height.
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)



    }
}
