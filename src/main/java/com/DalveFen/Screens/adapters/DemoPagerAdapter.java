/*
 * Creates one pager page per DemoPage, showing an image, a heading and up to three message lines.
 * Each page view is inflated fresh in instantiateItem and removed in destroyItem. The view itself
 * is the key object, which isViewFromObject checks by identity. The typefaces are loaded on first
 * use and cached for later pages.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.DemoPage;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class DemoPagerAdapter extends PagerAdapter {
    private final List<DemoPage> demoPageList;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private Typeface typeface, typefaceSemi;

    public DemoPagerAdapter(Context context, List<DemoPage> demoPageList) {
        this.mContext = context;
        this.demoPageList = demoPageList;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return demoPageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.demo_pager_layout, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        TextView txtBase = itemView.findViewById(R.id.txtBase);
        TextView txtBaseInformation = itemView.findViewById(R.id.txtBaseInformation);
        TextView txtThird = itemView.findViewById(R.id.txtThird);
        TextView txtFourth = itemView.findViewById(R.id.txtFourth);
        // The check on typeface alone covers both fields, because both are always assigned
        // together.
        if (typeface == null) {
            typeface = Utility.getMyriadProRegular(mContext);
            typefaceSemi = Utility.getMyriadSemiBold(mContext);
        }

        // An empty second message hides both the third and the fourth text views, so the third
        // message is hidden too even when it has text. Pages are never reused, so there is no
        // visibility to reset.
        if (demoPageList.get(position).getMessageSecond().equalsIgnoreCase("")) {
            txtThird.setVisibility(View.GONE);
            txtFourth.setVisibility(View.GONE);
        }

        txtBase.setTypeface(typefaceSemi);
        txtBaseInformation.setTypeface(typeface);
        txtThird.setTypeface(typeface);
        txtFourth.setTypeface(typefaceSemi);

        txtBase.setText(demoPageList.get(position).getDemoHeading());
        txtBaseInformation.setText(demoPageList.get(position).getMessageFirst());
        txtThird.setText(demoPageList.get(position).getMessageSecond());
        txtFourth.setText(demoPageList.get(position).getMessageThird());
        imageView.setImageResource(demoPageList.get(position).getDrawableImage());
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of demo_pager_layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
