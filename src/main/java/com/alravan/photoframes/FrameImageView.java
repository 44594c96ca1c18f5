/*
 * Measures the view to its drawable's aspect ratio, as large as the offered width and height
 * allow, so the frame image fills its box without empty bands. A missing drawable measures as 0 by
 * 0.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FrameImageView extends AppCompatImageView {

    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            Drawable d = getDrawable();

            if(d==null)
                setMeasuredDimension( 0, 0);
            else
            {
                // Fit the drawable's aspect ratio inside the given bounds
                float aspect = (float)d.getIntrinsicWidth() / d.getIntrinsicHeight();

                // A drawable narrower than the bounds fills the height: 500x1000 (0.5) in
                // 1080x1920 (0.5625) gives 960x1920. A wider one fills the width: 1000x500 in
                // 1080x1920 gives 1080x540.
                if(aspect < (float)MeasureSpec.getSize( widthMeasureSpec) / MeasureSpec.getSize( heightMeasureSpec))
                {
                    int h   = MeasureSpec.getSize( heightMeasureSpec);
                    setMeasuredDimension( (int)(h*aspect), h);
                }
                else
                {
                    int w   = MeasureSpec.getSize( widthMeasureSpec);
                    setMeasuredDimension( w, (int)(w/aspect));
                }
            }
        }
        catch(Exception e)
        {
            // Any exception falls back to normal ImageView measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
