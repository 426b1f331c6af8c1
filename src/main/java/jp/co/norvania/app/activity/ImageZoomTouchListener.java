/*
 * Lets the user pan, pinch-zoom and double-tap-zoom an ImageView by driving its image matrix. The
 * constructor switches the view to matrix scaling and fits the drawable at minScale. onTouch
 * passes every event to a GestureDetector, which calls back onDoubleTap on this same object. It
 * then rebuilds imgmtx from the snapshot in saved according to mode, and clamps the translation so
 * the image stays over the view before applying it. saved is taken on the first finger down and
 * when a pinch starts, so each move is measured from the gesture's start rather than added step by
 * step.
 */
package jp.co.norvania.app.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageZoomTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener{

	/**
	 * Receives every event from onTouch and calls back this object's onDoubleTap.
	 */
	GestureDetector gd;
	ImageView view;

	/**
	 * The view must already hold a drawable, since its bounds are read here. minScale is the
	 * smaller fit ratio: a 1080x1920 view and 2160x3000 bounds give min(0.5, 0.64) = 0.5.
	 */
	public ImageZoomTouchListener(Context context, View imgView) {
		this.view = (ImageView)imgView;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		Rect bounds = view.getDrawable().getBounds();
		minScale = Math.min(((float)view.getWidth() / bounds.width()), (float)view.getHeight() / bounds.height());
		imgmtx.setScale(minScale, minScale);
		view.setImageMatrix(imgmtx);

		gd = new GestureDetector(context, this);
	}
	/**
	 * imgmtx is the matrix shown on the view; saved is its copy from the start of the current
	 * gesture.
	 */
	Matrix imgmtx = new Matrix();
	Matrix saved = new Matrix();

	// Touch modes.
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set by the down and up cases of onTouch and read by ACTION_MOVE.
     */
    int mode = NONE;

    // Touch coordinates.
    PointF startp = new PointF();
    /**
     * Pinch pivot, fixed when the zoom starts; oldDist is the finger spacing at that moment.
     */
    PointF midp = new PointF();
    float oldDist = 1f;

    // Minimum scale.
    float minScale;

    /**
     * Distance between pointers 0 and 1, so the event must carry two pointers; (0,0) and (30,40)
     * give 50.
     */
    private float calcSpacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the average of pointers 0 and 1 into the given point instead of returning a new one.
     */
    private void calcMidPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }


    private void logTouchEvent(MotionEvent event) {
        // 画面のどこかが押下されると毎回呼ばれる
        String[] actions = {"DOWN", "UP", "MOVE", "CANCEL",
                "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"
        };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        // Masking strips the pointer-index bits so the code can be compared with
        // ACTION_POINTER_DOWN and the others.
        int actionCode = action & MotionEvent.ACTION_MASK;

        sb.append("event ACTION_").append(actions[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT); // 押下・解除したときのポインタのインデックスか
            sb.append(")");
        }

        sb.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i)); // ポインタID
            sb.append(")=").append((int) event.getX(i));
            sb.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Log.d("Touch Events ---------", sb.toString());
    }

	/**
	 * Cycles zoom levels: below 2×minScale goes to 2×, up to just under 4× goes to 4×, and at 4×
	 * returns to minScale. The 3.999 factor lets a scale a hair under 4× from float rounding count
	 * as the top. The target is divided by the current scale to get a relative factor; with
	 * minScale 0.5 and x 1.0 the target is 2.0 and the factor 2. Because this runs inside
	 * onTouch's call to gd, the translation clamp at the end of onTouch also applies to the
	 * result.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		float[] v = new float[9];
		saved.getValues(v);
    	float scale;
    	float x = v[Matrix.MSCALE_X];
    	if(x >= minScale * 3.999f) {
    		scale = minScale;
    	}
    	else if(x >= minScale * 2) {
    		scale = minScale * 4f;
    	}
    	else {
    		scale = minScale * 2f;
    	}
    	scale /= x;

		// Zoom in or out.
    	imgmtx.set(saved);
    	imgmtx.postScale(scale, scale, e.getX(), e.getY());
    	view.setImageMatrix(imgmtx);

    	return false;
	}

    @Override
   public boolean onTouch(View v, MotionEvent event) {

		// For debug.
        logTouchEvent(event);

        // Pass it to double tap listener.
        gd.onTouchEvent(event);

       // Handle touch events here...
       switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:

             // Set image matrix to saved.
        	 saved.set(imgmtx);
             // Drag offsets are measured from this point against the saved matrix.
             startp.set(event.getX(), event.getY());
             Log.d("Touch", "mode=DRAG" );
             mode = DRAG;
             break;
          case MotionEvent.ACTION_POINTER_DOWN:

        	 // Enter zoom mode.
             oldDist = calcSpacing(event);
             Log.d("Touch", "oldDist=" + oldDist);
             // A spacing of 5 px or less starts no zoom, so oldDist, later a divisor, is above 5
             // whenever mode is ZOOM.
             if (oldDist > 5f) {
                saved.set(imgmtx);
                calcMidPoint(midp, event);
                mode = ZOOM;
                Log.d("Touch", "mode=ZOOM" );
             }
             break;
          case MotionEvent.ACTION_UP:
          // Lifting either finger ends the mode; a finger still down does nothing until a new
          // ACTION_DOWN.
          case MotionEvent.ACTION_POINTER_UP:

        	 // Exit on-going mode.
             mode = NONE;
             Log.d("Touch", "mode=NONE" );
             break;
          case MotionEvent.ACTION_MOVE:
             if (mode == DRAG) {

            	// Move around the picture.
                imgmtx.set(saved);
                imgmtx.postTranslate(event.getX() - startp.x, event.getY()- startp.y);
             }
             else if (mode == ZOOM) {
                float newDist = calcSpacing(event);
                Log.d("Touch", "newDist=" + newDist);
                if (newDist > 5f) {

                  // Set image matrix to saved.
                  imgmtx.set(saved);
                  float scale = newDist / oldDist;

                  // Check scale.
                  float[] values = new float[9];
                  saved.getValues(values);
                  float x = values[Matrix.MSCALE_X];
                  // Keeps the absolute scale within minScale to 4×minScale. With minScale 0.5,
                  // saved scale 1.8 and a spread ratio of 1.25, 2.25 exceeds 2.0, so scale becomes
                  // 2.0 / 1.8 ≈ 1.11.
                  if(x * scale < minScale) {
                	  scale = minScale / x;
                  }
                  else if(x * scale > minScale * 4f) {
                	  scale = minScale * 4f / x;
                  }

                  // Zoom in or out.
                  imgmtx.postScale(scale, scale, midp.x, midp.y);
                }
             }
             break;
       }

  		// Get drawable box size.
  		Rect bounds = view.getDrawable().getBounds();
  		float right = bounds.width();
  		float bottom = bounds.height();

  		float[] matrixValues = new float[9];
  		imgmtx.getValues(matrixValues);
  		// MSCALE_X serves both axes because every scale set here is uniform.
  		float x = matrixValues[Matrix.MSCALE_X];
  		// Translation is limited to the image overflow on each axis. For a view width of 1080, a
  		// width of 2160 and x 1.0, the limit is 1080 - 2160 = -1080. At minScale both limits are 0,
  		// which pins the image to the top left.
  		float dx = Math.min(0, (view.getWidth() - right * x));
  		float dy = Math.min(0, (view.getHeight() - bottom * x));

  	   float[] values = matrixValues;
  	   float trax = values[Matrix.MTRANS_X];
  	   float tray = values[Matrix.MTRANS_Y];
  	   // Each offset is pinned into the range from its limit to 0; at 0 that edge of the image
  	   // lines up with the view's edge.
  	   if(trax < dx) {
  		   values[Matrix.MTRANS_X] = dx;
  	   }
  	   else if(trax > 0) {
  		   values[Matrix.MTRANS_X] = 0;
  	   }

  	   if(tray < dy) {
  		   values[Matrix.MTRANS_Y] = dy;
  	   }
  	   else if(tray > 0) {
  		   values[Matrix.MTRANS_Y] = 0;
  	   }
  	   imgmtx.setValues(values);

  	   view.setImageMatrix(imgmtx);

  	// Consuming the event keeps the rest of the gesture coming to this listener.
  	return true;
   }
}
