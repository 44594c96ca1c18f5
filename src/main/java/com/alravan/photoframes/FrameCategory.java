/*
 * A plain pair set once in the constructor and read through two getters, so nothing changes a
 * category after it is built.
 */
package com.alravan.photoframes;

/**
 * A named category of the home screen's options list, shown with one of its drawables as icon.
 */
public class FrameCategory {
    private String name;
    private int iconResId;

    public FrameCategory(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
