package com.DalveFen.Screens.interfaces;

import java.util.List;

/** Records loaded in the background by a provider. */
public interface OnDataListCallBack<T> {
    void onItemListLoad(List<T> items, int count);
}
