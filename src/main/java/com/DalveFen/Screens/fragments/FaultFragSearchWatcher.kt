/*
 * Filters the fault list that FaultFrag shows each time the search text changes. It writes the
 * result into the fragment's shared hiddenOrShowList and then refreshes the fragment's adapter.
 * Candidates come from faultDashBoardList, and the fragment's checkBox decides whether items
 * flagged isHidden stay in the result. The clear-text icon is visible only while the query is
 * non-empty.
 */
package com.DalveFen.Screens.fragments

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.DalveFen.Screens.models.FaultCode
import java.util.ArrayList

class FaultFragSearchWatcher(
    private val imgClearEditText: ImageView,
    private val frag: FaultFrag
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val input = s.toString().lowercase()

        // An empty or null query skips text matching and rebuilds the list from the whole
        // dashboard list.
        if (TextUtils.isEmpty(s)) {
            imgClearEditText.visibility = View.GONE
            frag.hiddenOrShowList.clear()
            if (frag.checkBox.isChecked) {
                frag.hiddenOrShowList.clear()
                frag.hiddenOrShowList.addAll(frag.faultDashBoardList)
                frag.adapter.notifyDataSetChanged()
            } else {
                frag.hiddenOrShowList.addAll(frag.faultDashBoardList.filterNot { it.isHidden })
            }

        } else {
            imgClearEditText.visibility = View.VISIBLE
            frag.hiddenOrShowList.clear()

            // Match the query against vehicle name, folder name or title
            frag.hiddenOrShowList.addAll(frag.faultDashBoardList.filter {
                // Both sides are lowercased before a substring test, so the query "BRA" becomes
                // "bra" and matches a title "Brake wear".
                it.vehicleName.lowercase().contains(input) || it.folderName.lowercase()
                    .contains(input) || it.title.lowercase().contains(input)
            })

            // With the box unchecked, a second pass removes the hidden matches before the adapter
            // refreshes.
            if (!frag.checkBox.isChecked) {
                val temp = ArrayList<FaultCode>()

                frag.hiddenOrShowList.forEach { item ->
                    if (!item.isHidden) {
                        temp.add(item)
                    }
                }

                frag.hiddenOrShowList.clear()
                frag.hiddenOrShowList.addAll(temp)
            }
        }

        frag.adapter.notifyDataSetChanged()
    }
}
