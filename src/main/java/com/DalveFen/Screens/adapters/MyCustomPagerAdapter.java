/*
 * Supplies ViewPager pages, each showing one attachment's image from its Uri; a page is inflated
 * fresh for each position and removed again when the pager destroys it. The attachment list
 * belongs to the adapter and is replaced or extended by the caller, who then calls
 * notifyDataSetChanged. getItemPosition always reports POSITION_NONE, so every page is rebuilt on
 * such a refresh. A tap on an image passes its position and the whole list to the registered
 * listener.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnViewPagerInsideImageViewListener;
import com.DalveFen.Screens.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MyCustomPagerAdapter extends PagerAdapter {
    private final LayoutInflater layoutInflater;
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private OnViewPagerInsideImageViewListener onViewPagerInsideImageViewListener;

    public MyCustomPagerAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        @SuppressLint("InflateParams") View itemView = layoutInflater.inflate(R.layout.layout_pager_item_imageview, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        if (attachments.size() != 0) {
            imageView.setImageURI(attachments.get(position).getUri());
        } else {
            imageView.setImageResource(R.drawable.placeholder_vehicle_normal);
        }
        container.addView(itemView);

        // The listener is called without a null check, so setOnImageViewClickListener must run
        // before any page can be tapped.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewPagerInsideImageViewListener.onItemClick(position, attachments);
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_pager_item_imageview to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    /**
     * Neither this nor addMoreAttachments refreshes the pager; the caller calls
     * notifyDataSetChanged afterwards for the new pages to appear.
     */
    public void updateAttachments(List<Attachment> list) {
        attachments.clear();
        attachments.addAll(list);
    }

    public void addMoreAttachments(List<Attachment> list) {
        attachments.addAll(list);
    }

    public void setOnImageViewClickListener(OnViewPagerInsideImageViewListener onViewPagerInsideImageViewListener) {
        this.onViewPagerInsideImageViewListener = onViewPagerInsideImageViewListener;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
