/*
 * Kinds of editing tool a toolbar entry can report when tapped.
 */
package com.alravan.photoframes.editing;

public enum ToolType {
    CAMERA,
    GALLERY,
    EDIT,
    FRAME,
    FAVORITE,
    SHARE
}
