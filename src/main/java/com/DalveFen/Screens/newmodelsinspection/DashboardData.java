/*
 * Gson model holding isShowOnDashboard as a primitive long, so it reads as 0 when the key is
 * absent.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardData {

    @SerializedName("isShowOnDashboard")
    @Expose
    private long isShowOnDashboard;

    public long getIsShowOnDashboard() {
        return isShowOnDashboard;
    }

    public void setIsShowOnDashboard(long isShowOnDashboard) {
        this.isShowOnDashboard = isShowOnDashboard;
    }

}
