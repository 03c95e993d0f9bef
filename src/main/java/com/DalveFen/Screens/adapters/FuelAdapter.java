/*
 * Binds a list of FillUp records into rows of layout_fuel_row, turning each record's date,
 * odometer, volume, cost, rate, trip and economy into text. The fuel unit, currency, economy label
 * and distance unit are adapter fields that onBindViewHolder reads each time a row binds. A setter
 * change therefore shows only on rows bound after it, because no setter notifies the adapter. The
 * list is kept by reference and read on every count and bind. A tap on a row's card reports the
 * bound position and the attached RecyclerView through OnItemClickedListener.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

/*
 * Display list of fuel records in Recyclerview
 */
public class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.ViewHolder> {
    /**
     * Set in onAttachedToRecyclerView and handed to the click listener with the tapped position;
     * it stays null until the adapter is attached.
     */
    private RecyclerView mRecyclerView;
    /**
     * Kept as passed in, not copied, so getItemCount and binding always see the caller's current
     * list contents.
     */
    private final List<FillUp> fuelList;
    private OnItemClickedListener onItemClickedListener;
    /**
     * The unit's name is used both as the volume label and after the slash in the rate label.
     */
    private Unit fuelUnit = Constants.DEFAULT_FUEL_UNIT;
    private Unit currencyUnit = Constants.DEFAULT_CURRENCY_UNIT;
    /**
     * Shown before every row's economy value until setAverageEconomyLabel2 replaces it.
     */
    private String averageEconomyLabel2 = "MPG";
    /**
     * Stays null until setDistanceUnitName is called; while null or empty, the odometer label
     * keeps whatever text the row view already has.
     */
    private String distanceUnit;

    public FuelAdapter(List<FillUp> fuelList) {
        this.fuelList = fuelList;
    }

    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_fuel_row, viewGroup, false);
        return new ViewHolder(v);
    }

    /*
     * Format Fuel records properly and display in ui
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Uses the holder's binding position rather than the parameter i; the same value indexes
        // fuelList and is captured by the click listener below.
        final int position = viewHolder.getBindingAdapterPosition();

        Formatter formatter = Formatter.getInstance();
        FillUp model = fuelList.get(position);

        // Fill up date
        if (model.getFillUpDate() == null) {
            // With no date the text starts with " - " followed by the title, so the separator
            // layout is the same as in dated rows.
            viewHolder.txtFillUp.setText(String.format("%s - %s", "", model.getTitle()));
        } else {
            String formatDate = DateUtility.formatDate("MMM dd, yyyy", model.getFillUpDate());
            viewHolder.txtFillUp.setText(String.format("%s - %s", formatDate, model.getTitle()));
        }

        // Odometer
        String formatToDecimal = formatter.formatToDecimal(model.getOdometer());
        // The leading space separates the value from its label in the row.
        viewHolder.txtOdometer.setText(String.format(" %s", formatToDecimal));

        // Fuel volume
        viewHolder.txtFuelVolumeLabel.setText(String.format("%s: ", fuelUnit.name));
        // Two decimals in the default locale, e.g. a volume of 12.5 shows as "12.50".
        String volume = String.format("%.2f", model.getVolume());
        viewHolder.txtFuelVolume.setText(volume);

        // Total cost
        String totalCost = String.format("%.2f",model.getTotalCost());
        // The symbol is placed directly before the amount, e.g. symbol "$" and cost 40 give "
        // $40.00".
        String cost = String.format(" %s%s", currencyUnit.symbol, totalCost);
        viewHolder.txtFuelTotalCost.setText(cost);

        // Fuel rate
        viewHolder.txtFuelRateLabel.setText(String.format(" %s/%s: ", currencyUnit.symbol, fuelUnit.name));
        String fuelRateWithSymbol = String.format(" %s%s", currencyUnit.symbol, String.format("%.2f",model.getRate()));
        viewHolder.txtFuelRate.setText(fuelRateWithSymbol);

        // Set trip value.
        if (model.getLastOdometer() == 0 && model.getTrip() == 0) {
            viewHolder.txtTrip.setText(" N/A");
        } else {
            String trip = formatter.formatToDecimal(model.getTrip(), "0");
            viewHolder.txtTrip.setText(String.format(" %s", trip));
        }
        viewHolder.txtFuelEconomyLabel.setText(String.format("%s: ", averageEconomyLabel2));

        // Even positions get the grey shade and odd positions white; both views are set on every
        // bind because recycled holders keep the previous colour.
        if (position % 2 == 0) {
            viewHolder.rootView.setBackgroundColor(Color.parseColor("#e9e9e9"));
            viewHolder.cardView.setBackgroundColor(Color.parseColor("#e9e9e9"));
        } else {
            viewHolder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.cardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Click listen to edit fuel record
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks, but the position is the one captured when the row was bound.
                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
                }
            }
        });

        // Only overwritten when a unit name is present, otherwise the label keeps its existing
        // text.
        if (!TextUtils.isEmpty(distanceUnit)) {
            viewHolder.txtOdometerLabel.setText(distanceUnit + ":");
        }

        // Update Fuel economy value on UI
        if (model.getFillUpType() == FillUpType.FULL) {
            String economy = String.format(" %s", String.format("%.2f",model.getEconomy()));
            viewHolder.txtFuelEconomy.setText(economy);
        } else if (model.getFillUpType() == FillUpType.PARTIAL) {
            viewHolder.txtFuelEconomy.setText(viewHolder.itemView.getContext().getResources().getString(R.string.partial));
            viewHolder.txtTrip.setText(" N/A");
        } else if (model.getFillUpType() == FillUpType.MISSED) {
            viewHolder.txtFuelEconomy.setText(viewHolder.itemView.getContext().getResources().getString(R.string.missed));
            viewHolder.txtTrip.setText(" N/A");
        }
    }

    @Override
    public int getItemCount() {
        return fuelList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Takes effect on the next bind only; call notifyDataSetChanged afterwards for rows already on
     * screen.
     */
    public void setFuelUnit(Unit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setCurrencyUnit(Unit currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setAverageEconomyLabel2(String averageEconomyLabel2) {
        this.averageEconomyLabel2 = averageEconomyLabel2;
    }

    public void setDistanceUnitName(String unitName2) {
        distanceUnit = unitName2;
    }

    /**
     * Looks up every row view once and applies the typefaces from Utility, so binding only has to
     * set text, colours and the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtFillUpDate;
        private final TextView txtFillUp;
        private final TextView txtOdometerLabel;
        private final TextView txtOdometer;
        private final TextView txtFuelVolumeLabel;
        private final TextView txtFuelVolume;
        private final TextView txtFuelTotalCostLabel;
        private final TextView txtFuelTotalCost;
        private final TextView txtFuelRateLabel;
        private final TextView txtFuelRate;
        private final TextView txtTripLabel;
        private final TextView txtTrip;
        private final TextView txtFuelEconomyLabel;
        private final TextView txtFuelEconomy;
        private final RelativeLayout rootView;
        private final CardView cardView;
        public ImageView imgRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtFillUpDate = itemView.findViewById(R.id.txtFillUpDate);
            this.txtFillUp = itemView.findViewById(R.id.txtFillUp);
            this.txtOdometerLabel = itemView.findViewById(R.id.txtOdometerLabel);
            this.txtOdometer = itemView.findViewById(R.id.txtOdometer);
            this.txtFuelVolumeLabel = itemView.findViewById(R.id.txtFuelVolumeLabel);
            this.txtFuelVolume = itemView.findViewById(R.id.txtFuelVolume);
            this.txtFuelTotalCostLabel = itemView.findViewById(R.id.txtFuelTotalCostLabel);
            this.txtFuelTotalCost = itemView.findViewById(R.id.txtFuelTotalCost);
            this.txtFuelRateLabel = itemView.findViewById(R.id.txtFuelRateLabel);
            this.txtFuelRate = itemView.findViewById(R.id.txtFuelRate);
            this.txtTripLabel = itemView.findViewById(R.id.txtTripLabel);
            this.txtTrip = itemView.findViewById(R.id.txtTrip);
            this.txtFuelEconomyLabel = itemView.findViewById(R.id.txtFuelEconomyLabel);
            this.txtFuelEconomy = itemView.findViewById(R.id.txtFuelEconomy);

            // Root View and card.
            this.rootView = itemView.findViewById(R.id.rootView);
            this.cardView = itemView.findViewById(R.id.card_view);

            Context context = itemView.getContext();
            Typeface myriadSemiBold = Utility.getMyriadSemiBold(context);
            Typeface myriadRegular = Utility.getMyriadProRegular(context);

            this.txtFuelEconomy.setTypeface(myriadRegular);
            this.txtFillUpDate.setTypeface(myriadSemiBold);
            this.txtFillUp.setTypeface(myriadSemiBold);
            this.txtOdometerLabel.setTypeface(myriadRegular);
            this.txtOdometer.setTypeface(myriadRegular);
            this.txtFuelVolume.setTypeface(myriadRegular);
            this.txtFuelVolumeLabel.setTypeface(myriadRegular);
            this.txtFuelTotalCost.setTypeface(myriadRegular);
            this.txtFuelTotalCostLabel.setTypeface(myriadRegular);
            this.txtFuelRate.setTypeface(myriadRegular);
            this.txtFuelRateLabel.setTypeface(myriadRegular);
            this.txtTrip.setTypeface(myriadRegular);
            this.txtTripLabel.setTypeface(myriadRegular);
            this.txtFuelEconomyLabel.setTypeface(myriadRegular);
            this.txtFuelEconomy.setTypeface(myriadRegular);
        }
    }
}
