/*
 * Binds inspection records to card rows in a RecyclerView. Each row shows title, date line,
 * odometer, inspector, issues and status, with backgrounds alternating by position. The
 * RecyclerView is captured in onAttachedToRecyclerView so that a row click can pass it, together
 * with the row position, to the listener given through setOnItemClickedListener. The date line
 * starts from the inspection date and can be extended or replaced by values from the record's form
 * fields, so its final text depends on which input types the form contains.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.InspectionFormInputType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ViewHolder> {

    private final List<InspectionData> inspectionFormDataList;
    private final Context context;
    /**
     * Set only once the adapter is attached; until then it is null and would be passed to the
     * listener as null.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickedListener onItemClickedListener;

    public InspectionAdapter(List<InspectionData> inspectionFormDataList, Context context) {
        this.inspectionFormDataList = inspectionFormDataList;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_adapter_layout, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull InspectionAdapter.ViewHolder holder, int position) {
        int pos = holder.getBindingAdapterPosition();
        InspectionData inspectionFormData = inspectionFormDataList.get(pos);

        Formatter formatter = Formatter.getInstance();

        holder.txtTitle.setText(inspectionFormData.getTitle());

        StringBuilder dateStringBuilder = new StringBuilder();

        // Base text such as a three-letter month, two-digit day and four-digit year; the
        // form-field loops below may change it.
        final String dateValue = DateUtility.formatDate("MMM dd, yyyy", inspectionFormData.getInspectionDate());

        dateStringBuilder.append(dateValue);
        // The first AUTO_FILL_TIME field found adds ", " plus its value to the date, for example
        // "date, time". A failing type lookup is caught per field, so the remaining fields are
        // still scanned.
        for (InspectionFormData item : inspectionFormData.getInspectionFormData()) {
            String type = item.inputType;
            InspectionFormInputType inspectionFormInputType = null;
            try {
                inspectionFormInputType = InspectionFormInputType.getValueOf(type);
                if (inspectionFormInputType.equals(InspectionFormInputType.AUTO_FILL_TIME)) {
                    dateStringBuilder.append(", ").append(item.value);
                    break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        holder.txtDateValue.setText(dateStringBuilder);

        // When an AUTO_FILL_DATE_TIME field exists, it replaces the whole date line built above
        // and uses a smaller font.
        for (InspectionFormData item1 : inspectionFormData.getInspectionFormData()) {
            if (InspectionFormInputType.getValueOf(item1.inputType).equals(InspectionFormInputType.AUTO_FILL_DATE_TIME)) {
                // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX.
                holder.txtDateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_14sp_x));
                // The raw value is shown first, so it stays on screen if the parse below fails.
                holder.txtDateValue.setText(item1.value);

                // Non-empty values are parsed with the Date(String) constructor and reformatted
                // with a 12-hour clock and AM/PM marker. A parse failure is only printed, leaving
                // the raw text in place.
                if(!TextUtils.isEmpty(item1.value)){
                    try {
                        Date date =new Date(item1.value);
                        SimpleDateFormat sdf= new SimpleDateFormat("MMM dd, yyyy, hh:mm a");
                        String ss=sdf.format(date);
                        holder.txtDateValue.setText(ss);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Only the first AUTO_FILL_DATE_TIME field is used.
                break;
            }
        }

        String odometer = formatter.formatToDecimal(inspectionFormData.getOdometer());
        // The leading space separates each value from its label.
        holder.txtOdometer.setText(String.format(" %s", odometer));
        holder.txtInspectedByValue.setText(String.format(" %s", inspectionFormData.getInspectedBy()));
        holder.txtIssuesValue.setText(String.format(" %s", inspectionFormData.getIssues()));

        holder.txtStatusValue.setText(String.format(" %s", inspectionFormData.getInspectionStatus().getValue()));

        // A created work order replaces the status text whatever the inspection status is.
        if (inspectionFormData.isWorkOrderCreated()) {
            holder.txtStatusValue.setText(String.format(" %s", "Work Order Created"));
        }

        // Positions 0, 2, 4 get the first colour and 1, 3, 5 the second. Because the colour is set
        // on every bind, recycled rows never keep the wrong shade.
        if (pos % 2 == 0) {
            holder.rootView.setBackgroundColor(Color.parseColor("#E4E4E4"));
        } else {
            holder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The listener is checked at click time, so it may be set after binding. The reported
        // position is the one captured when this row was bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return inspectionFormDataList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }


    /**
     * Looks up each row's views once and applies typefaces once per holder: semibold for the title
     * and regular for the other text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtTitle;
        private final TextView txtDateValue;
        private final TextView txtOdometerLabel;
        private final TextView txtOdometer;
        private final TextView txtInspectedByLabel;
        private final TextView txtInspectedByValue;
        private final TextView txtIssuesLabel;
        private final TextView txtIssuesValue;
        private final TextView txtStatusLabel;
        private final TextView txtStatusValue;
        private final RelativeLayout rootView;
        private final CardView cardView;
        public ImageView imgRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDateValue = itemView.findViewById(R.id.txtDateValue);
            txtOdometerLabel = itemView.findViewById(R.id.txtOdometerLabel);
            txtOdometer = itemView.findViewById(R.id.txtOdometerValue);
            txtInspectedByLabel = itemView.findViewById(R.id.txtInspectedByLabel);
            txtInspectedByValue = itemView.findViewById(R.id.txtInspectedByValue);
            txtIssuesLabel = itemView.findViewById(R.id.txtIssuesLabel);
            txtIssuesValue = itemView.findViewById(R.id.txtIssuesValue);
            txtStatusLabel = itemView.findViewById(R.id.txtStatusLabel);
            txtStatusValue = itemView.findViewById(R.id.txtStatusValue);
            rootView = itemView.findViewById(R.id.rootView);
            cardView = itemView.findViewById(R.id.card_view);

            Context context = itemView.getContext();
            Typeface myriadSemiBoldTypeface = Utility.getMyriadSemiBold(context);
            Typeface myriadProRegular = Utility.getMyriadProRegular(context);
            txtTitle.setTypeface(myriadSemiBoldTypeface);
            txtOdometerLabel.setTypeface(myriadProRegular);
            txtOdometer.setTypeface(myriadProRegular);
            txtDateValue.setTypeface(myriadProRegular);
            txtInspectedByLabel.setTypeface(myriadProRegular);
            txtInspectedByValue.setTypeface(myriadProRegular);
            txtIssuesLabel.setTypeface(myriadProRegular);
            txtIssuesValue.setTypeface(myriadProRegular);
            txtStatusLabel.setTypeface(myriadProRegular);
            txtStatusValue.setTypeface(myriadProRegular);
        }
    }
}
