/*
 * Shows a list of recalls in a RecyclerView, with each row holding a heading and a panel that
 * opens and closes. onCreateViewHolder inflates the row layout, and the holder looks up its views
 * and sets one typeface on them once. onBindViewHolder fills five labelled lines from the first
 * detail entry of the row's Recalls and sets the panel's visibility from that object's expandable
 * flag. The open or closed state lives on the model, not on the view, so a recycled row shows the
 * right state when it is bound again.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.RecallDetailsFields;
import com.DalveFen.Screens.models.Recalls;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

/******************************************************************************
 * * Purpose:Adapter for Recalls List Creation.
 *
 ******************************************************************************/
public class RecallAdapter extends RecyclerView.Adapter<RecallAdapter.RecallViewHolder> {

    /**
     * Read by the inner holder class's constructor to load the typeface, which is why the holder
     * is a non-static inner class.
     */
    private Context context;
    /**
     * Kept by reference, so getItemCount and binding always see the list's current contents.
     */
    private List<Recalls> recallsList;

    public RecallAdapter(Context context, List<Recalls> recallsList) {
        this.context = context;
        this.recallsList = recallsList;
    }

    @Override
    public RecallAdapter.RecallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating recycler item view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recalls_adapter_layout, parent, false);
        // Holders are made only when RecyclerView has none to reuse, so the view lookups and
        // typeface setup in the constructor run once per holder, not once per bind.
        return new RecallViewHolder(itemView);
    }

    /**
     * Runs each time a row is shown or reused, so it must set every view it uses, because the
     * holder may still carry the previous item's text and visibility.
     */
    @Override
    public void onBindViewHolder(final RecallViewHolder holder, int position) {

        //getting Recall at the corresponding position from the list
        final Recalls recalls = recallsList.get(position);

        holder.txtRecallHeading.setText(recalls.getRecallHeading());
        // Each line puts the label in a black font tag and the value in a grey one. Only index 0
        // of the detail list is read, so an empty list throws IndexOutOfBoundsException. A null
        // value shows as the text null, because of string concatenation.
        String strRecall = "<font color=#000000>Recall:</font> <font color=#323232>" + recalls.getRecallDescription().get(0).getRecall() + "</font>";
        String strIssue = "<font color=#000000>Issue:</font> <font color=#323232>" + recalls.getRecallDescription().get(0).getIssue() + "</font>";
        String strCorrectiveAction = "<font color=#000000>Corrective Action:</font> <font color=#323232>" + recalls.getRecallDescription().get(0).getCorrectiveAction() + "</font>";
        String strFullDescription = "<font color=#000000>Full Description:</font> <font color=#323232>" + recalls.getRecallDescription().get(0).getFullDescription() + "</font>";
        String strTotalAffected = "<font color=#000000>Total Affected:</font> <font color=#323232>" + recalls.getRecallDescription().get(0).getTotalAffected() + "</font>";

        // Html.fromHtml turns the font tags into styled spans, so the label and value get
        // different colours within one TextView.
        holder.txtRecall.setText(Html.fromHtml(strRecall));
        holder.txtIssue.setText(Html.fromHtml(strIssue));
        holder.txtCorrectiveAction.setText(Html.fromHtml(strCorrectiveAction));
        holder.txtFullDescription.setText(Html.fromHtml(strFullDescription));
        holder.txtTotalAffected.setText(Html.fromHtml(strTotalAffected));
        // Setting this on every bind keeps a recycled holder from showing the previous row's open
        // or closed panel.
        holder.rltContent.setVisibility(recalls.isExpandable() ? View.VISIBLE : View.GONE);

        // A new listener replaces the old one on each bind. It captures this bind's holder and
        // Recalls, so a tap changes the row now on screen.
        holder.rltEachRowHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, tapping a closed row makes the panel VISIBLE and sets the flag to
                // true, and a second tap makes it GONE and sets the flag to false.
                if (!recalls.isExpandable()) {
                    //expanding view
                    holder.rltContent.setVisibility(View.VISIBLE);
                    // The flag has to be stored on the model so that the visibility line in
                    // onBindViewHolder restores this state after the row scrolls away and is
                    // rebound.
                    recalls.setExpandable(true);
                }
                else {
                    //collapsing view
                    holder.rltContent.setVisibility(View.GONE);
                    recalls.setExpandable(false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero, so no rows are drawn.
        return recallsList.size();
    }

    /*
        Inner class for recalls view
       */
    public class RecallViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgDownArrow;
        public TextView txtRecallHeading, txtRecall, txtIssue, txtCorrectiveAction, txtFullDescription, txtTotalAffected;
        public TextView txtRecallValue, txtIssueValue, txtCorrectiveActionValue, txtFullDescriptionValue, txtTotalAffectedValue;
        private RelativeLayout rltEachRowHeader, rltContent;

        /**
         * Looks up the views once, so binding only sets text and visibility.
         */
        public RecallViewHolder(View view) {
            super(view);

            txtRecallHeading = (TextView) view.findViewById(R.id.txtRecallHeading);
            txtRecall = (TextView) view.findViewById(R.id.txtRecall);
            txtRecallValue = (TextView) view.findViewById(R.id.txtRecallValue);
            txtIssue = (TextView) view.findViewById(R.id.txtIssue);
            txtIssueValue = (TextView) view.findViewById(R.id.txtIssueValue);
            txtCorrectiveAction = (TextView) view.findViewById(R.id.txtCorrectiveAction);
            txtCorrectiveActionValue = (TextView) view.findViewById(R.id.txtCorrectiveActionValue);
            txtRecallHeading = (TextView) view.findViewById(R.id.txtRecallHeading);
            txtFullDescription = (TextView) view.findViewById(R.id.txtFullDescription);
            txtFullDescriptionValue = (TextView) view.findViewById(R.id.txtFullDescriptionValue);
            txtTotalAffected = (TextView) view.findViewById(R.id.txtTotalAffected);
            txtTotalAffectedValue = (TextView) view.findViewById(R.id.txtTotalAffectedValue);

            imgDownArrow = (ImageView) view.findViewById(R.id.imgDownArrow);
            rltEachRowHeader = (RelativeLayout) view.findViewById(R.id.rltEachRowHeader);
            rltContent = (RelativeLayout) view.findViewById(R.id.rltContent);

            //set all text view style
            Typeface typeface = Utility.getMyriadProRegular(context);
            // The same typeface goes on the label views and on the value views, even though
            // binding writes text only to the label views.
            txtRecallHeading.setTypeface(typeface);
            txtRecall.setTypeface(typeface);
            txtRecallValue.setTypeface(typeface);
            txtIssue.setTypeface(typeface);
            txtIssueValue.setTypeface(typeface);
            txtCorrectiveAction.setTypeface(typeface);
            txtCorrectiveActionValue.setTypeface(typeface);
            txtRecallHeading.setTypeface(typeface);
            txtFullDescription.setTypeface(typeface);
            txtFullDescriptionValue.setTypeface(typeface);
            txtTotalAffected.setTypeface(typeface);
            txtTotalAffectedValue.setTypeface(typeface);

        }
    }

}
