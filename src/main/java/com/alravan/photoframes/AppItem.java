/*
 * Only the constructor sets the three values and only the getters read them, so an item keeps the
 * name, icon and address it was built with.
 */
package com.alravan.photoframes;

/**
 * A promoted app: its name and icon for the strip, and the store address a tap opens.
 */
public class AppItem {
    private String name;
    private int iconResId;
    private String url;

    public AppItem(String name, int iconResId, String url) {
        this.name = name;
        this.iconResId = iconResId;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getUrl() {
        return url;
    }
}
