package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the SpaceNavigationView library's item class (irfaan008), which no package
 * registry serves: a plain holder of a tab's title and icon resource.
 */
public class k {

    private final String title;
    private final int icon;

    public k(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
