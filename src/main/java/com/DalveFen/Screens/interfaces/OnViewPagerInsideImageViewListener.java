package com.DalveFen.Screens.interfaces;

import com.DalveFen.Screens.models.Attachment;

import java.util.ArrayList;

/** A tap on an image of a pager. */
public interface OnViewPagerInsideImageViewListener {
    void onItemClick(int position, ArrayList<Attachment> attachments);
}
