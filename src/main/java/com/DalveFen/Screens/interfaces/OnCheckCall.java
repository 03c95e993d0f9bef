package com.DalveFen.Screens.interfaces;

/** An email of EmailCheckAdapter was ticked or unticked. */
public interface OnCheckCall {
    void onCheckCall();

    void onItemUntick();
}
