/*
 * Binds a list of FleetAnalysisDashboard sections into grid cells and picks the cell layout from
 * how many section items each one has. One item shows its value in a red circle, with the notes
 * line below it. Two items show two value-and-name rows. Any other count, including none, shows
 * the section's own value and text in plain black without the circle. Every bind first resets
 * visibility, colours and background, because RecyclerView reuses holders and a previous branch's
 * settings would otherwise carry over. Tapping a cell that has items asks the hosting DashBoard
 * activity to open the first item's link.
 */
package com.DalveFen.Screens.adapters

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalveFen.Screens.R
import com.DalveFen.Screens.activities.DashBoard
import com.DalveFen.Screens.models.FleetAnalysisDashboard
import com.DalveFen.Screens.models.FleetAnalysisSection
import com.DalveFen.Screens.support.Utility

/**
 * itemsList is read on every count and bind, so assigning a new list only shows once the adapter
 * is notified of the change.
 */
class DashboardFleetAdapter(var itemsList: List<FleetAnalysisDashboard>) :
    RecyclerView.Adapter<DashboardFleetAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.grid_cell_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Both typefaces are fetched from Utility on each bind and then applied to whichever views
        // the chosen branch shows.
        val myriadProRegular: Typeface = Utility.getMyriadProRegular(holder.itemView.context)
        val myriadSemiBold: Typeface = Utility.getMyriadSemiBold(holder.itemView.context)
        holder.txtAssetName.setTypeface(myriadSemiBold)
        // Texts are cleared first so a reused holder never shows a previous row's values in fields
        // that this branch leaves unset.
        holder.txtCost.text = ""
        holder.txtNotes.text = ""
        holder.txtAssetName.text = ""
        val dashboard = itemsList[position]
        holder.txtAssetName.text = dashboard!!.sectionName
        // This is the default state that the branches below start from: all status rows and the
        // circled cost are visible, and the plain cost is hidden.
        holder.txtStatusFirst.visibility = View.VISIBLE
        holder.txtStatusTwo.visibility = View.VISIBLE
        holder.txtStatusFirstValue.visibility = View.VISIBLE
        holder.txtStatusValueTwo.visibility = View.VISIBLE
        holder.txtCost.visibility = View.VISIBLE
        holder.txtNotes.visibility = View.VISIBLE
        holder.txtCostWihoutCircle.visibility = View.GONE
        holder.txtCost.setTextColor(Color.WHITE)
        holder.txtCost.setBackgroundResource(0)
        holder.txtCost.setBackgroundResource(R.drawable.red_circle)
        // With a single item the four status views are hidden and the item's value is shown as an
        // integer inside the red circle.
        if (dashboard!!.sectionItems.size == 1) {
            holder.txtStatusFirst.visibility = View.GONE
            holder.txtStatusTwo.visibility = View.GONE
            holder.txtStatusFirstValue.visibility = View.GONE
            holder.txtStatusValueTwo.visibility = View.GONE
            holder.txtCost.text = (dashboard!!.sectionItems[0] as FleetAnalysisSection).itemValue.toInt().toString() + ""
            // When the link is "NONE" the notes stay empty. Otherwise only the font changes, so
            // the notes keep the empty text set above.
            if ((dashboard!!.sectionItems[0] as FleetAnalysisSection).itemLink.toString() === "NONE") {
                holder.txtNotes.text = ""
            } else {
                holder.txtNotes.setTypeface(myriadProRegular)
            }
            holder.txtCost.setTypeface(myriadProRegular)
        } else if (dashboard!!.sectionItems.size == 2) {
            holder.txtCost.visibility = View.GONE
            holder.txtNotes.visibility = View.GONE
            holder.txtStatusFirst.text =
                (dashboard!!.sectionItems[0] as FleetAnalysisSection).itemValue.toInt().toString() + ""
            holder.txtStatusTwo.text =
                (dashboard!!.sectionItems[1] as FleetAnalysisSection).itemValue.toInt().toString() + ""
            holder.txtStatusValueTwo.text = (dashboard!!.sectionItems[1] as FleetAnalysisSection).itemName
            holder.txtStatusFirstValue.text =
                (dashboard!!.sectionItems[0] as FleetAnalysisSection).itemName
            holder.txtStatusFirst.setTypeface(myriadProRegular)
            holder.txtStatusTwo.setTypeface(myriadProRegular)
            holder.txtStatusValueTwo.setTypeface(myriadProRegular)
            holder.txtStatusFirstValue.setTypeface(myriadProRegular)
        } else {
            holder.txtCostWihoutCircle.visibility = View.VISIBLE
            holder.txtStatusFirst.visibility = View.GONE
            holder.txtStatusTwo.visibility = View.GONE
            holder.txtStatusFirstValue.visibility = View.GONE
            holder.txtStatusValueTwo.visibility = View.GONE
            holder.txtCost.setBackgroundResource(0)
            holder.txtCostWihoutCircle.text = dashboard!!.value
            holder.txtCostWihoutCircle.setTextColor(Color.BLACK)
            holder.txtCost.setTextColor(Color.BLACK)
            holder.txtNotes.text = dashboard!!.sectionText
            holder.txtCost.setTypeface(myriadProRegular)
            holder.txtNotes.setTypeface(myriadProRegular)
        }
        // The listener is replaced on every bind, so it captures the dashboard of the current
        // position and not that of a recycled row.
        holder.wholeLayout.setOnClickListener(View.OnClickListener {
            // The emptiness check guards the index 0 access for sections that fall into the
            // zero-item branch.
            if (!dashboard!!.sectionItems.isEmpty()) {
                val context = holder.itemView.context
                // If the context is not a DashBoard, the reference is null and the tap does
                // nothing.
                val newProspectActivity = if (context is DashBoard) context else null
                newProspectActivity?.let {
                    it.openFragByLink(
                        (dashboard!!.sectionItems[0] as FleetAnalysisSection).itemLink
                    )
                }
            }
        })
    }


    private fun showPopup(view: View) {
        val popup = PopupMenu(view.context, view)
        popup.menuInflater.inflate(R.menu.mark_as_complete_menu, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.header1 -> 1
                else -> 0
            }
            true
        }
        popup.show()
    }

    /**
     * Caches the view lookups once per holder so that binding does not repeat findViewById.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtAssetName: TextView
        val txtStatusFirst: TextView
        val txtStatusFirstValue: TextView
        val txtCost: TextView
        val txtNotes: TextView
        val txtStatusTwo: TextView
        val txtStatusValueTwo: TextView
        val txtCostWihoutCircle: TextView
        val wholeLayout: ConstraintLayout

        init {
            txtAssetName = view.findViewById(R.id.txtAssetName)
            txtStatusFirst = view.findViewById(R.id.txtStatusFirst)
            txtStatusFirstValue = view.findViewById(R.id.txtStatusFirstValue)
            txtCost = view.findViewById(R.id.txtCost)
            txtNotes = view.findViewById(R.id.txtNotes)
            txtStatusTwo = view.findViewById(R.id.txtStatusTwo)
            txtStatusValueTwo = view.findViewById(R.id.txtStatusValueTwo)
            wholeLayout = view.findViewById(R.id.wholeLayout)
            txtCostWihoutCircle = view.findViewById(R.id.txtCostWihoutCircle)
        }
    }
}
