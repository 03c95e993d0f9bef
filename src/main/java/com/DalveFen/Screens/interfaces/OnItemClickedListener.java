package com.DalveFen.Screens.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Clicks on the rows of a RecyclerView, reported by its adapter. */
public interface OnItemClickedListener {
    void onRecyclerItemRowClicked(RecyclerView recyclerView, int position);

    void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view);

    void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view);
}
