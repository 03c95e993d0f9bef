package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.PlanActionType;

import java.util.List;

/**
 * A plan shown on the upgrade screen: title, feature lines, price text and the action of its button.
 */
public class Plan {

    private final String planTitle;
    private final List<String> lineText;
    private final String priceText;
    private final PlanActionType actionType;
    private final boolean clickable;

    public Plan(String planTitle, List<String> lineText, String priceText, PlanActionType actionType, boolean clickable) {
        this.planTitle = planTitle;
        this.lineText = lineText;
        this.priceText = priceText;
        this.actionType = actionType;
        this.clickable = clickable;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public List<String> getLineText() {
        return lineText;
    }

    public String getPriceText() {
        return priceText;
    }

    public PlanActionType getActionType() {
        return actionType;
    }

    public boolean isClickable() {
        return clickable;
    }
}
