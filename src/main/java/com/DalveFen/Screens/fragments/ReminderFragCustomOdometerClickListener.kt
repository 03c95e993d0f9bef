/*
 * Click listener that holds a vehicle, three checkboxes and an edit text, and on each click passes
 * them, with the clicked view, to the fragment's custom-odometer completion handler.
 */
package com.DalveFen.Screens.fragments

import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import com.DalveFen.Screens.models.Vehicle

class ReminderFragCustomOdometerClickListener(
        private val frag: ReminderFrag,
        private val vehicle: Vehicle,
        private val checkBox1: CheckBox,
        private val checkBox2: CheckBox,
        private val checkBox3: CheckBox,
        private val editText: EditText
) : View.OnClickListener {
    /**
     * These are the references given at construction, so a new listener is needed if those views
     * change.
     */
    override fun onClick(view: View) {
        frag.onMarkCompleteCustomOdometerClick(vehicle, checkBox1, checkBox2, checkBox3, editText, view)
    }
}
