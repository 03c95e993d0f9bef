package com.DalveFen.Screens.fragments

import android.view.View
import android.widget.CheckBox
import android.widget.EditText

/**
 * Click on the custom odometer field of the mark-complete dialog: selects the custom
 * odometer option (see WorkOrderFrag.onMarkCompleteCustomOdometerClick).
 */
class WorkOrderFragCustomOdometerClickListener(
        private val frag: WorkOrderFrag,
        private val checkBox1: CheckBox,
        private val checkBox2: CheckBox,
        private val checkBox3: CheckBox,
        private val editText: EditText
) : View.OnClickListener {
    override fun onClick(view: View) {
        frag.onMarkCompleteCustomOdometerClick(frag, checkBox1, checkBox2, checkBox3, editText, view)
    }
}
