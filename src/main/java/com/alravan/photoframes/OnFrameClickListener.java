/*
 * Receives the drawable resource id of a frame the user tapped.
 */
package com.alravan.photoframes;

public interface OnFrameClickListener {
    void onFrameClick(int id);
}
