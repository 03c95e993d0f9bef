/*
 * Filters the fragment's fault code list as the user types in a search field. After every edit it
 * rebuilds hiddenOrShowList from faultDashBoardList and refreshes the adapter. A non-empty query
 * keeps entries whose vehicle name, folder name or title contains it, ignoring case; an empty
 * query keeps every entry. In both cases, entries flagged hidden are dropped unless the fragment's
 * checkbox is ticked, and the clear icon shows only while there is text.
 */
package com.DalveFen.Screens.activities

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.DalveFen.Screens.models.FaultCode

class FaultFragSearchWatcher internal constructor(
    private val imgClearEditText: ImageView,
    private val frag: FaultFrag
) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        // Lowercasing the query and each field makes matching ignore case, so "abs" matches a
        // title "ABS Sensor".
        val userInput = editable.toString().lowercase()
        if (!TextUtils.isEmpty(editable)) {
            imgClearEditText.visibility = View.VISIBLE
            frag.hiddenOrShowList.clear()
            val temp: MutableList<FaultCode> = ArrayList()
            for (doc in frag.faultDashBoardList) {
                if (doc.vehicleName.lowercase().contains(userInput)
                    || doc.folderName.lowercase().contains(userInput)
                    || doc.title.lowercase().contains(userInput)
                ) {
                    temp.add(doc)
                }
            }
            frag.hiddenOrShowList.addAll(temp)

            val newList: MutableList<FaultCode> = mutableListOf()
            // Hidden entries are removed after the text match, so with the box unticked they stay
            // out even when they match the query.
            if (!frag.checkBox.isChecked) {
                for (item in frag.hiddenOrShowList) {
                    if (!item.isHidden) {
                        newList.add(item)
                    }
                }
                frag.hiddenOrShowList.clear()
                frag.hiddenOrShowList.addAll(newList)
            }
        } else {
            imgClearEditText.visibility = View.GONE

            frag.hiddenOrShowList.clear()
            if (frag.checkBox.isChecked) {
                // Show all items, hidden ones included
                frag.hiddenOrShowList.clear()
                frag.hiddenOrShowList.addAll(frag.faultDashBoardList)
                frag.adapter.notifyDataSetChanged()
            } else {
                // Show only the items that are not hidden
                val tempList: MutableList<FaultCode> = mutableListOf()
                for (faultCode in frag.faultDashBoardList) {
                    if (!faultCode.isHidden) {
                        tempList.add(faultCode)
                    }
                }

                frag.hiddenOrShowList.addAll(tempList)
            }
        }
        // Notifies only after hiddenOrShowList has been fully rebuilt on either branch, so the
        // rows drawn reflect the new contents.
        frag.adapter.notifyDataSetChanged()
    }
}
