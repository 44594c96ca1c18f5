package com.alravan.photoframes;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView
{
    /**
     * Loaded once from the app's assets and shared by all instances, so each constructor reuses
     * the cached font instead of reading the asset again.
     */
    private static Typeface typeface;

    public CustomTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    private void setTypeFace(Context context)
    {
        if(typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
        }
        setTypeface(typeface);
    }
}
