/*
 * Filters a fixed list of strings as the user types and hands the result to the picker adapter,
 * showing the no-record layout only when a non-empty query matches nothing.
 */
package com.DalveFen.Screens.fragments

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout

import com.DalveFen.Screens.adapters.PickerAdapter

class ReminderFragDropDownSearchWatcher(
    private val adapter: PickerAdapter,
    private val itemList: List<String>,
    private val rltNoRecordFound: RelativeLayout
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        val text = s.toString()

        // An empty query restores the full list and hides the no-record layout.
        if (TextUtils.isEmpty(text)) {

            adapter.setNewList(itemList)
            rltNoRecordFound.visibility = View.GONE
        } else {

            val finalList = itemList.filter {

                // Case-insensitive substring match, so typing "OIL" keeps an item "Engine oil".
                it.lowercase().contains(text.lowercase())
            }

            adapter.setNewList(finalList)

            if (finalList.isEmpty()) {

                rltNoRecordFound.visibility = View.VISIBLE
            } else {

                rltNoRecordFound.visibility = View.GONE
            }
        }
    }
}
