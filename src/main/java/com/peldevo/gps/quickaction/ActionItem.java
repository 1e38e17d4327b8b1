package com.peldevo.gps.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction popup: an id reported back on click, a title and an optional icon.
 */
public class ActionItem {

    private final int mActionId;
    private final String mTitle;
    private Drawable mIcon;

    public ActionItem(int actionId, String title) {
        this.mActionId = actionId;
        this.mTitle = title;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }
}
