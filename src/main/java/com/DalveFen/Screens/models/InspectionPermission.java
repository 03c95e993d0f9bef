package com.DalveFen.Screens.models;

import java.io.Serializable;

/**
 * Add/edit/view/delete inspection permission of the user (0 = not allowed).
 */
public class InspectionPermission implements Serializable {

    private final int addPermission;
    private final int editPermission;
    private final int viewPermission;
    private final int deletePermission;

    public InspectionPermission(int addPermission, int editPermission, int viewPermission, int deletePermission) {
        this.addPermission = addPermission;
        this.editPermission = editPermission;
        this.viewPermission = viewPermission;
        this.deletePermission = deletePermission;
    }

    public int getAddPermission() {
        return addPermission;
    }

    public int getEditPermission() {
        return editPermission;
    }

    public int getViewPermission() {
        return viewPermission;
    }

    public int getDeletePermission() {
        return deletePermission;
    }
}
