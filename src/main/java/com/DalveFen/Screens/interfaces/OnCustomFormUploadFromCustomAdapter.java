package com.DalveFen.Screens.interfaces;

import com.DalveFen.Screens.models.CustomForm;

/** A custom form filled in SectionAdapter is to be validated and saved. */
public interface OnCustomFormUploadFromCustomAdapter {
    void hitAndValidate(CustomForm customForm);
}
