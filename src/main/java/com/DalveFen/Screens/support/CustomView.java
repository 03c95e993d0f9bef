/*
 * Holds the widgets of one custom-field row around its root View. The widget fields are public and
 * left null here for callers to assign after inflating.
 */
package com.DalveFen.Screens.support;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

public class CustomView {

    public EditText edTxtCustomFieldValue;
    public EditText edTxtCustomFieldKey;

    // quantity and unit mapping

    public EditText edTxtQuantityKey;
    public EditText edTxtUnitKey;
    public Spinner spinner;


    public ImageButton imgBtnRemoveCustomField;
    private final View view;

    public CustomView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
