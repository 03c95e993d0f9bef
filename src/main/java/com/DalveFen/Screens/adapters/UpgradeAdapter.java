/*
 * Fills a RecyclerView with one card per subscription plan, followed by a single footer row. The
 * row count is the plan list size plus one, and the footer is the row whose position equals that
 * size, so plans occupy positions 0 to size-1. A plan row shows a title, the plan's lines joined
 * by newlines, and either a price label with an upgrade button or the price text on a plain
 * button. Button taps go to a listener together with the attached RecyclerView and the position.
 * The footer builds its contact line and legal notice from session values, then turns parts of
 * both into clickable spans that open the dialer, a mail app or an in-app web page.
 */
package com.DalveFen.Screens.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.CustomWebViewActivity;
import com.DalveFen.Screens.enums.PlanActionType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Plan;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class UpgradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than TYPE_ITEM produces a footer holder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Held by reference, not copied; getItemCount and the footer position both read its current
     * size, so edits by the caller must be followed by an adapter notification.
     */
    private final List<Plan> plans;
    /**
     * Optional; while it is null, button taps in plan rows are ignored.
     */
    private OnItemClickedListener onItemClickedListener;
    /**
     * Captured on attachment and passed to the listener with each tap; it is null until the
     * adapter is attached, and this class never clears it.
     */
    private RecyclerView mRecyclerView;

    public UpgradeAdapter(List<Plan> plans) {
        this.plans = plans;
    }

    /**
     * Inflates the plan card layout for TYPE_ITEM and the footer layout for every other type, with
     * attachToRoot false because RecyclerView adds the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_adapter_layout, parent, false);
            return new UpgradeViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upgrade_footer_layout, parent, false);
            return new FooterViewHolder(view);
        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Example: with 3 plans, positions 0 to 2 are TYPE_ITEM and position 3 is TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        // the last position holds the footer
        return (position == plans.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty plan list still yields one row, the footer
        // alone.
        return plans.size() + 1;
    }

    /**
     * Chooses what to bind by the holder's class rather than the view type; the context taken from
     * the row view is also used later by the footer's click spans to start activities.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        if (holder instanceof UpgradeViewHolder){

            UpgradeViewHolder viewHolder = (UpgradeViewHolder) holder;
            // Here position is below plans.size(), because only those positions get TYPE_ITEM and
            // so an UpgradeViewHolder.
            Plan plan = plans.get(position);
            viewHolder.txtPlanTitle.setText(plan.getPlanTitle());
            // Joins the plan's lines with one newline between entries and none at the ends, e.g.
            // ["A", "B"] becomes "A\nB"; an empty list gives an empty text.
            StringBuilder stringBuilder = new StringBuilder();
            for (String planText : plan.getLineText()) {

                if (stringBuilder.length()==0)
                    stringBuilder.append(planText);
                else {
                    stringBuilder.append("\n");
                    stringBuilder.append(planText);
                }

            }
            viewHolder.txtPlanText.setText(stringBuilder.toString());

            // Both branches below set the cost label, button text, background and text color,
            // because holders are recycled and any value left unset would carry over from the plan
            // the holder showed before.
            if (plan.getActionType() == PlanActionType.NORMAL) {

                // Clickable plans show the price in its own label and a filled upgrade button;
                // otherwise the price text moves onto the button, which loses its background and
                // uses the accent color.
                if (plan.isClickable()) {
                    viewHolder.txtPlanCost.setVisibility(View.VISIBLE);
                    viewHolder.txtPlanCost.setText(plan.getPriceText());
                    viewHolder.btnUpgradeAccount.setText(R.string.upgrade);
                    viewHolder.btnUpgradeAccount.setBackgroundResource(R.drawable.btn_upgrade_bg);
                    viewHolder.btnUpgradeAccount.setTextColor(context.getResources().getColor(R.color.colorWhite));
                } else {
                    viewHolder.txtPlanCost.setVisibility(View.GONE);
                    viewHolder.txtPlanCost.setText("");
                    viewHolder.btnUpgradeAccount.setText(plan.getPriceText());
                    viewHolder.btnUpgradeAccount.setBackgroundResource(0);
                    viewHolder.btnUpgradeAccount.setTextColor(context.getResources().getColor(R.color.colorAccent));

                }

            } else if (plan.getActionType() == PlanActionType.NORMAL_LINK) {

                // Link-style plans get the same plain-button look as a non-clickable normal plan,
                // whatever isClickable returns.
                viewHolder.txtPlanCost.setVisibility(View.GONE);
                viewHolder.txtPlanCost.setText("");
                viewHolder.btnUpgradeAccount.setText(plan.getPriceText());
                viewHolder.btnUpgradeAccount.setBackgroundResource(0);
                viewHolder.btnUpgradeAccount.setTextColor(context.getResources().getColor(R.color.colorAccent));

            }

            // The position passed on is the one this row was bound with, and the button is the
            // reported view; each binding replaces the click listener left on a recycled button.
            viewHolder.btnUpgradeAccount.setOnClickListener(v -> {

                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemViewClicked(mRecyclerView,position,v);
                }

            });

        } else if (holder instanceof FooterViewHolder){

            // Builds the contact line from the second footer heading, with every "$" turned into a
            // space, then " |", a line break and the third heading; for headings "Call$Us" and
            // "Mail" the text is "Call Us |\nMail".
            String companyNumber = SessionManager.getInstance().getFooterHeadingTwo().replace("$"," ") + " |\n" + SessionManager.getInstance().getFooterHeadingThree();

            Spannable lineNumber = new SpannableString(companyNumber);
            lineNumber.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 12, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.txtTollFree.setText(lineNumber);

            // The notice is parsed from HTML, so the two link phrases already carry color spans;
            // makeLinks below copies those spans and adds click targets over the same phrases.
            viewHolder.txtMsgForUpgrade.setText(Html.fromHtml("By upgrading your account, you agree to the CarLedger <font color=#cd332c> terms and conditions </font> and CarLedger <font color=#cd332c> Privacy Policy.</font>"));
            // ClickableSpan draws with the view's link color, so this color applies to the terms
            // and privacy spans, which keep the default drawing apart from the underline.
            viewHolder.txtMsgForUpgrade.setLinkTextColor(0xFFCD332C);
            // ACTION_DIAL opens the dialer prefilled with the session help number rather than
            // placing a call; this span draws its own color without underline, overriding the
            // view's link color.
            ClickableSpan clickableSpanPhone = new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+ SessionManager.getInstance().getHelpContactNumber()));
                    context.startActivity(intent);
                }
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(Color.parseColor("#0000FF"));
                }
            };

            // Opens a mail app for a fixed address with subject and body extras; if no app handles
            // the intent, the exception is caught and only printed, so the tap does nothing
            // visible.
            ClickableSpan clickableSpanEmail = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:info@carledger.example"));
                        i.putExtra(Intent.EXTRA_SUBJECT, "your_subject");
                        i.putExtra(Intent.EXTRA_TEXT, "your_text");
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            };

            // Both legal spans open CustomWebViewActivity, passing a page title under KEY_TITLE
            // and the matching session URL under KEY_WEB_URL.
            ClickableSpan clickableSpanTerms = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {

                    Intent intent = new Intent(context, CustomWebViewActivity.class);
                    intent.putExtra("KEY_TITLE","Terms & Conditions");
                    intent.putExtra("KEY_WEB_URL", SessionManager.getInstance().getLegalAndPrivacy());
                    context.startActivity(intent);

                }

                @Override public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {

                    Intent intent = new Intent(context, CustomWebViewActivity.class);
                    intent.putExtra("KEY_TITLE", "Privacy Policy ");
                    intent.putExtra("KEY_WEB_URL", SessionManager.getInstance().getPrivacyAndPolicy());
                    context.startActivity(intent);
                }

                @Override public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setUnderlineText(false);
                }
            };

            // Must run after the notice text is set, since makeLinks reads the view's current
            // text; each phrase must match that text exactly, case included, as "Privacy Policy"
            // does inside "Privacy Policy.".
            makeLinks(viewHolder.txtMsgForUpgrade, new String[]{"terms and conditions","Privacy Policy"}, new ClickableSpan[]{clickableSpanTerms,clickableSpanPrivacy});

            // The help number and email become links only where they appear in the contact line
            // built from the footer headings, and each one covers only its first occurrence there.
            makeLinks(viewHolder.txtTollFree, new String[]{SessionManager.getInstance().getHelpContactNumber(),SessionManager.getInstance().getHelpContactEmail()}, new ClickableSpan[]{clickableSpanPhone, clickableSpanEmail});

        }

    }

    /**
     * Replaces any earlier listener; passing null turns off plan button callbacks.
     */
    public void setOnItemClickedListener(final OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Wraps the view's text in a SpannableString, keeping the spans it already has, and attaches
     * clickableSpans[i] over the first occurrence of links[i]. Both arrays must have the same
     * length, and each link must occur in the text, since indexOf returns -1 otherwise and setSpan
     * rejects that start index.
     */
    private void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            // Example: for the text "Call 555" and the link "555", indexOf gives 5 and the span
            // covers indices 5 to 8, with the end exclusive.
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it the spans
        // only change how the text is drawn.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the stored text as a Spannable, so the attached spans stay on
        // it.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Looks up the card's views once and applies the typefaces when the holder is created, with
     * the title and cost in bold, so binding only changes texts, visibility and colors.
     */
    public class UpgradeViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtPlanTitle;
        private final TextView txtPlanText;
        private final TextView txtPlanCost;
        private final TextView btnUpgradeAccount;

        UpgradeViewHolder(@NonNull View itemView) {
            super(itemView);

            txtPlanTitle = itemView.findViewById(R.id.txtPlanTitle);
            txtPlanText = itemView.findViewById(R.id.txtPlanText);
            txtPlanCost = itemView.findViewById(R.id.txtPlanCost);
            btnUpgradeAccount = itemView.findViewById(R.id.btnUpgradeAccount);

            Context context = itemView.getContext();

            Typeface regularTypeface = Utility.getMyriadProRegular(context);
            txtPlanTitle.setTypeface(regularTypeface, Typeface.BOLD);
            txtPlanText.setTypeface(regularTypeface);
            txtPlanCost.setTypeface(regularTypeface, Typeface.BOLD);
            btnUpgradeAccount.setTypeface(regularTypeface);

        }

    }

    /**
     * Only txtMsgForUpgrade and txtTollFree are filled during binding; the other three views are
     * given typefaces here, and this adapter never sets their content.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder{

        private TextView txtMsgForUpgrade;
        private TextView txtSubscriptionDetails;
        private TextView txtSubscriptionMessage;
        private TextView txtQuestion;
        private TextView txtTollFree;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            txtMsgForUpgrade = itemView.findViewById(R.id.txtMsgForUpgrade);
            txtSubscriptionDetails = itemView.findViewById(R.id.txtSubscriptionDetails);
            txtSubscriptionMessage = itemView.findViewById(R.id.txtSubscriptionMessage);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            txtTollFree = itemView.findViewById(R.id.txtTollFree);

            Context context = itemView.getContext();
            Typeface regularTypeface = Utility.getMyriadProRegular(context);
            Typeface semiBoldTypeface = Utility.getMyriadSemiBold(context);

            txtMsgForUpgrade.setTypeface(semiBoldTypeface);
            txtSubscriptionDetails.setTypeface(semiBoldTypeface);
            txtSubscriptionMessage.setTypeface(regularTypeface);
            txtQuestion.setTypeface(regularTypeface);
            txtTollFree.setTypeface(regularTypeface);


        }
    }

}
