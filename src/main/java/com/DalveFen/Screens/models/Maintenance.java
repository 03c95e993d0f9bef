package com.DalveFen.Screens.models;

import java.util.List;

/**
 * A maintenance schedule interval with its rows, shown collapsed or expanded.
 */
public class Maintenance {

    private final int intervalMonth;
    private final List<ScheduleFields> details;
    private boolean collapsed;

    public Maintenance(int intervalMonth, List<ScheduleFields> details) {
        this.intervalMonth = intervalMonth;
        this.details = details;
    }

    public int getIntervalMonth() {
        return intervalMonth;
    }

    public List<ScheduleFields> getDetails() {
        return details;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
