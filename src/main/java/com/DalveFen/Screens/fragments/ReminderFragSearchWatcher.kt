/*
 * Live search over the reminder dashboard in ReminderFrag. After each edit it rebuilds the
 * fragment's shared reminderDashBoardList from the reminderDashBoard entry for the current
 * dashboardReminderType. It then calls notifyDataSetChanged on the fragment's adapter, so that
 * adapter must be bound to this same list object. An empty query restores the whole entry and
 * hides the clear icon. A non-empty query keeps items whose folder name, vehicle name or reminder
 * title contains the query, ignoring case.
 */
package com.DalveFen.Screens.fragments

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.DalveFen.Screens.enums.DashboardReminderType

class ReminderFragSearchWatcher(private val imgClearEditText: ImageView, private val frag: ReminderFrag) :
    TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        // The query is lowercased once here; each field is lowercased per item, so matching
        // ignores case.
        val text = (s.toString()).lowercase()
        // Emptiness is tested on the raw text, and lowercasing never changes it.
        if (TextUtils.isEmpty(s)) {

            // Clearing before adding replaces the contents; without it, results would pile up on
            // every keystroke.
            frag.reminderDashBoardList.clear()
            imgClearEditText.visibility = View.GONE

            // With no map entry for the current type, the list stays empty.
            frag.reminderDashBoard[frag.dashboardReminderType]?.let {
                frag.reminderDashBoardList.addAll(it)
            }

            frag.adapter.notifyDataSetChanged()

        } else {

            imgClearEditText.visibility = View.VISIBLE
            // Each branch reads the map entry whose key equals the current type. Any other type
            // hits the empty else, leaving the list and adapter as they were while the clear icon
            // is shown.
            when (frag.dashboardReminderType) {

                DashboardReminderType.SHOW_ONLY_DUE_ITMES -> {

                    frag.reminderDashBoardList.clear()

                    val list = frag.reminderDashBoard[DashboardReminderType.SHOW_ONLY_DUE_ITMES]?.filter {
                        // A match in any one field is enough: query "oil" keeps a reminder titled
                        // "Oil Change", because "oil change" contains "oil".
                        return@filter (it.folderName).lowercase().contains(text) ||
                                (it.vehicleName).lowercase().contains(text) ||
                                (it.reminder.title).lowercase().contains(text)
                    }

                    // The filter result is null when the map lacks this key, and then nothing is
                    // added.
                    list?.let {
                        frag.reminderDashBoardList.addAll(it)
                    }

                    // The notification comes after the rebuild so the adapter redraws the filtered
                    // contents.
                    frag.adapter.notifyDataSetChanged()
                }

                // Same clear, filter and notify sequence, applied to the due-soon entry.
                DashboardReminderType.SHOW_ITMES_DUE_SOON -> {

                    frag.reminderDashBoardList.clear()

                    val list = frag.reminderDashBoard[DashboardReminderType.SHOW_ITMES_DUE_SOON]?.filter {
                        return@filter (it.folderName).lowercase().contains(text) ||
                                (it.vehicleName).lowercase().contains(text) ||
                                (it.reminder.title).lowercase().contains(text)
                    }

                    list?.let {
                        frag.reminderDashBoardList.addAll(it)
                    }

                    frag.adapter.notifyDataSetChanged()
                }

                // Same sequence for the combined due and due-soon entry.
                DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON -> {

                    frag.reminderDashBoardList.clear()

                    val list = frag.reminderDashBoard[DashboardReminderType.SHOW_ITMES_DUE_AND_DUE_SOON]?.filter {
                        return@filter (it.folderName).lowercase().contains(text) ||
                                (it.vehicleName).lowercase().contains(text) ||
                                (it.reminder.title).lowercase().contains(text)
                    }

                    list?.let {
                        frag.reminderDashBoardList.addAll(it)
                    }

                    frag.adapter.notifyDataSetChanged()
                }

                // Same sequence for the entry holding all items.
                DashboardReminderType.SHOW_ALL_ITMES -> {

                    frag.reminderDashBoardList.clear()

                    val list = frag.reminderDashBoard[DashboardReminderType.SHOW_ALL_ITMES]?.filter {
                        return@filter (it.folderName).lowercase().contains(text) ||
                                (it.vehicleName).lowercase().contains(text) ||
                                (it.reminder.title).lowercase().contains(text)
                    }

                    list?.let {
                        frag.reminderDashBoardList.addAll(it)
                    }

                    frag.adapter.notifyDataSetChanged()
                }

                else -> {}
            }
        }
    }
}
