/*
 * A view that draws one bitmap set through setImage. Along each axis where the bitmap is smaller
 * than the view, it is centred. Where it is larger, it starts at 0 and is cut off. setImage only
 * stores the bitmap; it appears at the next onDraw.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ImageCanvas extends View {

    private Paint paint;
    private Bitmap image;
    
    public ImageCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (image != null) {
            // The Paint is created once, on the first draw that has an image, and reused
            // afterwards.
            if (paint == null) {
                paint = new Paint();
            }
            
            int left = 0;
            
            // For example, a 200-pixel-wide view with a 120-pixel-wide image gives left = 40.
            if (image.getWidth() < getWidth()) {
                left += (getWidth() - image.getWidth())/2;
            }
            
            int top = 0;
            
            if (image.getHeight() < getHeight()) {
                top += (getHeight() - image.getHeight())/2;
            }
            
            canvas.drawBitmap(image, left, top, paint);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    
}
