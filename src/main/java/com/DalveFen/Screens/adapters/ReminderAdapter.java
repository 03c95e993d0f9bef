/*
 * Binds a list of Reminder records to recycler rows, turning each reminder's next-due date and
 * odometer, recurrence interval, snooze/due/completed state and priority into text, colors and an
 * icon. The list comes in through the constructor. The distance unit and current odometer come
 * from setters and are read only during binding, so a change shows on rows bound after it. Row
 * clicks go to an optional listener, along with the RecyclerView captured in
 * onAttachedToRecyclerView.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.Date;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {
    /**
     * Held by reference as passed in; getItemCount and binding read it directly, so the owner's
     * edits appear only once the adapter is notified and rows rebind.
     */
    private final List<Reminder> reminderList;
    private OnItemClickedListener onItemClickedListener;
    private Unit distanceUnit = Constants.DEFAULT_DISTANCE_UNIT;
    /**
     * Defaults to 0, so until setCurrentOdometer is called a "left" amount equals the full next
     * odometer value, e.g. next 15000 shows 15000 left.
     */
    private double currentOdometer = 0;
    /**
     * Stays null until the adapter is attached; it is passed as-is to the click listener.
     */
    private RecyclerView mRecyclerView;
    public ReminderAdapter(List<Reminder> reminderList) {
        this.reminderList = reminderList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_reminder_list_row, parent, false);
        return new ReminderViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
        // The binding adapter position picks the reminder and the stripe color, and is also
        // captured for the click handler further down.
        int viewPosition = holder.getBindingAdapterPosition();

        // Even positions (0, 2, 4…) get the tinted background and odd ones white; both branches
        // set a color because a recycled row keeps its old one.
        if (viewPosition % 2 == 0) {
            holder.rltReminderView.setBackgroundColor(0xffe4e4e4);
        } else {
            holder.rltReminderView.setBackgroundColor(Color.WHITE);
        }

        Formatter formatter = Formatter.getInstance();
        Reminder reminder = reminderList.get(viewPosition);

        holder.txtReminderTitle.setText(reminder.getTitle());
        // Placeholder priority text; the LOW, MEDIUM and HIGH branches below replace it, and NONE
        // hides it.
        holder.txtPriorityLevelValue.setText(String.format(" %s", reminder.getReminderPriority()));


        // reminder has neither a date nor an odometer value
        if (reminder.getNextReminderDate() == null && reminder.getNextReminderOdometer() == 0) {
            // The four branches cover every mix of null/non-null date and zero/non-zero odometer,
            // so exactly one runs; INVISIBLE rather than GONE keeps the two lines' space in the
            // layout.
            holder.txtNextDues.setVisibility(View.INVISIBLE);
            holder.txtDuesLeft.setVisibility(View.INVISIBLE);
        }

        // reminder has date and odometer value
        else if (reminder.getNextReminderDate() != null && reminder.getNextReminderOdometer() != 0) {
            holder.txtNextDues.setVisibility(View.VISIBLE);
            holder.txtDuesLeft.setVisibility(View.VISIBLE);


            // next odometer value + next date
            String date = DateUtility.formatDate("MMM dd, yyyy", reminder.getNextReminderDate());
            String odometer = formatter.formatToDecimal(reminder.getNextReminderOdometer(), "");


            // Builds "date label, date, odometer label, value" from string resources, e.g. label,
            // "Mar 05, 2024", label, formatted odometer.
            String nextValue = holder.itemView.getContext().getResources().getString(R.string.date_with) + " " + date + " "
                    + holder.itemView.getContext().getResources().getString(R.string.odometer_with_slash) + " " + odometer;


            // hours with date in reminder
            if (SessionManager.getInstance().getIsDistanceUnitChanges()) {
                // When the session flag is set, the same number is labelled as hours instead of
                // odometer.
                nextValue = holder.itemView.getContext().getResources().getString(R.string.date_with) + " " + date
                        + holder.itemView.getContext().getResources().getString(R.string.hours_with_slash) + odometer;
            }


            // set dues left value
            String duesDate = String.valueOf(DateUtility.calculatingDifferenceBetweenTwoDate(new Date(), reminder.getNextReminderDate()));
            // Remaining distance is next odometer minus current; it goes negative once passed,
            // e.g. 12000 − 12500 gives −500. The days figure on the line above comes from
            // DateUtility, counting from now to the next date.
            String duesOdometer = formatter.formatToDecimal(reminder.getNextReminderOdometer() - currentOdometer, "");
            // Joins days left and distance left with " | ", labelling the distance with
            // distanceUnit.name.
            String duesValue = holder.itemView.getContext().getString(R.string.days_left_with_slash) + " " + duesDate + " | " + distanceUnit.name +
                    holder.itemView.getContext().getResources().getString(R.string.left_with_slash) + " " + duesOdometer;

            // set data to views
            holder.txtNextDues.setText(nextValue);
            holder.txtDuesLeft.setText(duesValue);
        }


        // reminder has a date
        else if (reminder.getNextReminderDate() != null && reminder.getNextReminderOdometer() == 0) {
            // Date-only reminder: shows the formatted date and the days-left count, with no
            // distance part.
            holder.txtNextDues.setVisibility(View.VISIBLE);
            holder.txtDuesLeft.setVisibility(View.VISIBLE);

            // next date
            String date = DateUtility.formatDate("MMM dd, yyyy", reminder.getNextReminderDate());
            String nextValue = holder.itemView.getContext().getResources().getString(R.string.date_with) + " " + date;


            // set dues left value
            String duesDate = String.valueOf(DateUtility.calculatingDifferenceBetweenTwoDate(new Date(), reminder.getNextReminderDate()));
            String duesValue = holder.itemView.getContext().getResources().getString(R.string.days_left_with_slash) + " " + duesDate;

            // set data
            holder.txtNextDues.setText(nextValue);
            holder.txtDuesLeft.setText(duesValue);

        }

        // reminder has a odometer
        else if (reminder.getNextReminderDate() == null && reminder.getNextReminderOdometer() != 0) {
            // Odometer-only reminder: the next line uses the colon form of the odometer label,
            // which the session flag swaps for the hours label.
            holder.txtNextDues.setVisibility(View.VISIBLE);
            holder.txtDuesLeft.setVisibility(View.VISIBLE);

            // next odometer
            String odometer = formatter.formatToDecimal(reminder.getNextReminderOdometer(), "");
            String nextValue = holder.itemView.getContext().getResources().getString(R.string.odometer_with_colon) + " " + odometer;


            // if reminder's distance unit has updated
            if (SessionManager.getInstance().getIsDistanceUnitChanges()) {
                nextValue = holder.itemView.getContext().getResources().getString(R.string.hours_with_colon) + " " + odometer;
            }


            // set due left value
            odometer = formatter.formatToDecimal((reminder.getNextReminderOdometer() - currentOdometer), "");
            // Uses odometer, now reassigned to next minus current, e.g. next 20000 with current
            // 18250 gives 1750 left.
            String duesValue = distanceUnit.name +
                    holder.itemView.getContext().getResources().getString(R.string.left_with_slash) + " " + odometer;


            // set data
            holder.txtNextDues.setText(nextValue);
            holder.txtDuesLeft.setText(duesValue);

        }

        // set recursion
        double recurringDate = reminder.getRecurringDateInterval();
        double recurringOdometer = reminder.getRecurringOdometer();
        // Both intervals at 0 mean no recurrence; the text is cleared and the view removed from
        // the layout.
        if (recurringDate == 0 && recurringOdometer == 0) {
            holder.txtRecursion.setText("");
            holder.txtRecursion.setVisibility(View.GONE);
        } else {
            String recursion = holder.itemView.getContext().getResources().getString(R.string.recurse_every) + " ";

            // Both intervals set gives "N <interval type> | M <unit>", e.g. 6 months | 5000 with
            // the current unit name.
            if (recurringDate > 0 && recurringOdometer > 0) {
                String date = formatter.formatToDecimal(recurringDate);
                String newOdometer = formatter.formatToDecimal(recurringOdometer);

                recursion = recursion + date + " " + reminder.getIntervalType().getValue() + " | " + newOdometer + " " + distanceUnit.name;
            } else if (recurringDate > 0) {
                String date = formatter.formatToDecimal(recurringDate);

                // Only the date interval is positive, so the line shows the count and the interval
                // type's value.
                recursion = recursion + date + "  " + reminder.getIntervalType().getValue();
            } else {
                // Reached when the date interval is not positive; the odometer interval is shown
                // with the unit name.
                String newOdometer = formatter.formatToDecimal(recurringOdometer);

                recursion = recursion + newOdometer + "  " + distanceUnit.name;
            }

            holder.txtRecursion.setText(recursion);
            holder.txtRecursion.setVisibility(View.VISIBLE);
        }


        // Snooze takes priority over due, and due over completed. Each branch sets all four colors
        // and the icon so a recycled row loses its previous state's look.
        if (reminder.getSnooze() != null) {
            holder.txtReminderTitle.setTextColor(0xff1f1f1f);
            holder.txtPriorityLevel.setTextColor(0xff5f5f5f);
            holder.txtNextDues.setTextColor(0xff5f5f5f);
            holder.txtDuesLeft.setTextColor(0xff5f5f5f);
            holder.imgRightArrow.setImageResource(R.drawable.ic_snooze_reminder);
        } else if (reminder.isDue()) {
            holder.txtReminderTitle.setTextColor(0xffcd3333);
            holder.txtPriorityLevel.setTextColor(0xffcd3333);
            holder.txtNextDues.setTextColor(0xffcd3333);
            holder.txtDuesLeft.setTextColor(0xffcd3333);
            holder.imgRightArrow.setImageResource(R.drawable.ic_alert_reminder_icon_3x);
        } else if (reminder.isCompleted()) {
            holder.txtReminderTitle.setTextColor(0xff1f1f1f);
            holder.txtPriorityLevel.setTextColor(0xff5f5f5f);
            holder.txtNextDues.setTextColor(0xff5f5f5f);
            holder.txtDuesLeft.setTextColor(0xff5f5f5f);
            holder.imgRightArrow.setImageResource(R.drawable.ic_check_mark_reminder);
        } else {
            // set reminder color
            holder.txtReminderTitle.setTextColor(0xff1f1f1f);
            holder.txtPriorityLevel.setTextColor(0xff5f5f5f);
            holder.txtNextDues.setTextColor(0xff5f5f5f);
            holder.txtDuesLeft.setTextColor(0xff5f5f5f);
            holder.imgRightArrow.setImageResource(R.drawable.ic_arrow_right_gray);


        }


        // Both views are made visible first because a recycled holder may still be GONE from a
        // NONE-priority reminder.
        holder.txtPriorityLevel.setVisibility(View.VISIBLE);
        holder.txtPriorityLevelValue.setVisibility(View.VISIBLE);

        // Each known priority replaces the placeholder text with its own string and color; NONE
        // removes both views from the layout.
        if (reminder.getReminderPriority() == ReminderPriority.NONE) {
            holder.txtPriorityLevel.setVisibility(View.GONE);
            holder.txtPriorityLevelValue.setVisibility(View.GONE);
        } else if (reminder.getReminderPriority() == ReminderPriority.LOW) {
            holder.txtPriorityLevelValue.setText(R.string.str_low);
            holder.txtPriorityLevelValue.setTextColor(0xffcc9900);
        } else if (reminder.getReminderPriority() == ReminderPriority.MEDIUM) {
            holder.txtPriorityLevelValue.setText(R.string.str_medium);
            holder.txtPriorityLevelValue.setTextColor(0xff009800);
        } else if (reminder.getReminderPriority() == ReminderPriority.HIGH) {
            holder.txtPriorityLevelValue.setText(R.string.str_high);
            holder.txtPriorityLevelValue.setTextColor(0xffcc0001);
        }

        // set work order created icon
        if (reminder.isWorkOrderCreated()) {
            // Runs after the state icons, so a reminder with a work order shows this icon whatever
            // its snooze, due or completed state.
            holder.imgRightArrow.setImageResource(R.drawable.ic_work_order_created);
        }

        // The listener field is read at click time, so one set after binding still receives
        // clicks; it gets the position captured at bind time.
        holder.rltReminderView.setOnClickListener(v -> {
            if (onItemClickedListener != null) {
                onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, viewPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Used as the label for distance left and odometer recurrence; takes effect on the next bind.
     */
    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setCurrentOdometer(double currentOdometer) {
        this.currentOdometer = currentOdometer;
    }

    /**
     * Finds every child view once when the holder is created and sets typefaces there, so binding
     * only sets text, colors and visibility.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        public TextView txtReminderTitle, txtPriorityLevel, txtPriorityLevelValue, txtNextDues, txtDuesLeft, txtRecursion;
        private final CardView rootView;
        private final RelativeLayout rltReminderView;
        private final ImageView imgRightArrow;

        public ReminderViewHolder(View view) {
            super(view);

            rootView = view.findViewById(R.id.rootView);
            rltReminderView = view.findViewById(R.id.rltReminderView);
            txtReminderTitle = view.findViewById(R.id.txtReminderTitle);
            txtPriorityLevel = view.findViewById(R.id.txtPriorityLevel);
            txtPriorityLevelValue = view.findViewById(R.id.txtPriorityLevelValue);
            txtNextDues = view.findViewById(R.id.txtNextDues);
            txtDuesLeft = view.findViewById(R.id.txtDuesLeft);
            txtRecursion = view.findViewById(R.id.txtRecursion);
            imgRightArrow = view.findViewById(R.id.imgRightArrow);

            // set typeface to views
            Context context = view.getContext();
            // Both typefaces are fetched once per holder from the view's context, not on each
            // bind.
            Typeface myriadSemiBold = Utility.getMyriadSemiBold(context);
            Typeface myriadProRegular = Utility.getMyriadProRegular(context);

            txtReminderTitle.setTypeface(myriadSemiBold);
            txtPriorityLevel.setTypeface(myriadProRegular);
            txtPriorityLevelValue.setTypeface(myriadProRegular);
            txtNextDues.setTypeface(myriadProRegular);
            txtRecursion.setTypeface(myriadProRegular);
            txtDuesLeft.setTypeface(myriadProRegular);
        }
    }
}
