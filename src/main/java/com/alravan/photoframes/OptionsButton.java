/*
 * Radio button that applies a bold typeface loaded from an asset font and a fixed background
 * drawable. Each of the three constructors applies both after the superclass constructor runs, so
 * buttons created in code and buttons inflated from layouts look the same.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class OptionsButton extends AppCompatRadioButton {
    /**
     * Static, so the font asset is loaded once and the same Typeface is shared by every later
     * button.
     */
    private static Typeface boldTypeface;

    public OptionsButton(Context context) {
        super(context);
        setTypeFace(context);
        setupBackground();
    }

    public OptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
        setupBackground();
    }

    public OptionsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
        setupBackground();
    }

    private void setupBackground() {
        this.setBackgroundResource(R.drawable.options_background_indicator);
    }

    private void setTypeFace(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        }
        this.setTypeface(boldTypeface);
    }
}
