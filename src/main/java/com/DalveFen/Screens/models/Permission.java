package com.DalveFen.Screens.models;

import java.io.Serializable;

/**
 * Add/edit/view/delete authority of the user on a vehicle (ownership data).
 */
public class Permission implements Serializable {

    private boolean canAdd;
    private boolean canEdit;
    private boolean canView;
    private boolean canDelete;

    public Permission() {
    }

    public Permission(boolean canAdd, boolean canEdit, boolean canView, boolean canDelete) {
        this.canAdd = canAdd;
        this.canEdit = canEdit;
        this.canView = canView;
        this.canDelete = canDelete;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanView() {
        return canView;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
