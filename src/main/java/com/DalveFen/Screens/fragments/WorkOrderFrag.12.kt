package com.DalveFen.Screens.fragments

import android.app.Dialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.DalveFen.Screens.R
import com.DalveFen.Screens.enums.FleetAnalysisDateRangeType
import com.DalveFen.Screens.models.Dashboard
import com.DalveFen.Screens.support.SessionManager
import java.util.ArrayList
import java.util.Locale

class WorkOrderFrag : Fragment() {

    lateinit var  sessionManager: SessionManager
    private lateinit var  etFromDate: EditText
    private lateinit var  etToDate: EditText
    private lateinit var dasboard: Dashboard

    private var folderId: String = ""
    private var vehicleId: String = ""
    private var fleetAnalysisDateRangeType: FleetAnalysisDateRangeType = FleetAnalysisDateRangeType.ALL
    private var selectedItem: String? = null

    private lateinit var constraintCustomRange: ConstraintLayout

    private fun openDialog(filterType: String, itemList: List<String>, txt: TextView, selector: String) {

        val dropDownDialog = Dialog(requireActivity())
        dropDownDialog.setContentView(R.layout.custom_spinner_dialog)
        dropDownDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dropDownDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val list = dropDownDialog.findViewById<ListView>(R.id.list)
        val text = dropDownDialog.findViewById<EditText>(R.id.edit_text)
        val cancel = dropDownDialog.findViewById<TextView>(R.id.cancel)

        dropDownDialog.show()

        list.adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, itemList)

        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(charSequence: CharSequence, n: Int, n2: Int, n3: Int) {}

            override fun onTextChanged(charSequence: CharSequence, n: Int, n2: Int, n3: Int) {
                (list.adapter as? ArrayAdapter<*>)?.filter?.filter(charSequence)
            }
        })

        cancel.setOnClickListener {
            if (TextUtils.isEmpty(text.text.toString())) {
                dropDownDialog.dismiss()
            } else {
                text.text.clear()
            }
        }

        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, i, l ->
            dropDownDialog.dismiss()

            if (!TextUtils.isEmpty(text.text.toString())) {
                // The position refers to the filtered list, so rebuild it to find the picked item
                val list2 = ArrayList<String>()
                for (itemName in itemList) {
                    val lowerCase = itemName.lowercase(Locale.ROOT)
                    val lowerCase2 = text.text.toString().lowercase(Locale.ROOT)
                    if (lowerCase.contains(lowerCase2)) {
                        list2.add(itemName)
                    }
                }
                val spinnerName: String = list2[i]
                txt.text = itemList[itemList.indexOf(spinnerName)]
                selectedItem = itemList[itemList.indexOf(spinnerName)]

                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = spinnerName
                } else if (filterType == "VEHICLE") {
                    sessionManager.filterVehicle = spinnerName
                }

                val index = itemList.indexOf(spinnerName)
                folderId = dasboard.folderList.firstOrNull { it.folderName === itemList[index] }?.folderId.toString()
                vehicleId = dasboard.vehicleList.firstOrNull { itemList[index] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()

            } else {
                txt.text = itemList[i]
                selectedItem = itemList[i]

                if (filterType == "FOLDER") {
                    sessionManager.filterFolder = itemList[i]
                } else if (filterType == "VEHICLE") {
                    sessionManager.filterVehicle = itemList[i]
                }

                folderId = dasboard.folderList.firstOrNull { it.folderName === itemList[i] }?.folderId.toString()
                vehicleId = dasboard.vehicleList.firstOrNull { itemList[i] == "${it.year} ${it.make} ${it.model} (${it.vehicleName})" }?.vehicleId.toString()
            }
            try {
                // A non-empty selector means the list holds the date range types, in enum order
                if (selector.isNotEmpty()) {
                    fleetAnalysisDateRangeType = FleetAnalysisDateRangeType.values()[i]
                    if (fleetAnalysisDateRangeType == FleetAnalysisDateRangeType.CUSTOM_RANGE) {
                        constraintCustomRange.visibility = View.VISIBLE
                    } else {
                        etFromDate.setText("")
                        etToDate.setText("")
                        constraintCustomRange.visibility = View.GONE
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }
}
