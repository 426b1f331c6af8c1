/*
 * Draws one page-indicator dot per child on top of the ViewFlipper's pages, because the dots are
 * painted after the children. The displayed child gets a filled circle and the others get outlined
 * circles. Radius, spacing, margin and colors are fixed fields.
 */
package jp.co.norvania.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipperIndicator extends ViewFlipper {

    private float dotRadius = 8.0f;
    private float dotSpacing = 10.0f;
    private float bottomMargin = 20.0f;
    private int activeColor = Color.BLACK;
    private int inactiveColor = Color.DKGRAY;
    
	public ViewFlipperIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
        // With one page or none, no dots are drawn.
        if (getChildCount() == 0 || getChildCount() == 1) 
        	return;
        
        // Page indicator dots, centered horizontally near the bottom edge
        float x = (float)(getWidth() / 2) - (dotRadius + dotSpacing) * (getChildCount() - 1);
        float y = getHeight() - bottomMargin;

        canvas.save();
        for (int i = 0; i < getChildCount(); i++) {
 				
 			if(i == getDisplayedChild()) {
                Paint paint = new Paint();
				paint.setColor(activeColor);
				canvas.drawCircle(x, y, dotRadius, paint);
 			} else {
                Paint paint = new Paint();
				paint.setColor(inactiveColor);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
 				canvas.drawCircle(x, y, dotRadius, paint);
			}
 			
			// Each step is one diameter plus twice dotSpacing, which is 36 pixels with the
			// defaults.
			x = x + (dotRadius + dotSpacing) * 2;
			
		}

        canvas.restore();
       }
}
