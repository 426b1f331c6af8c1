/*
 * Makes a SeekBar from 0 to 100 act as a slide-to-confirm control. Touches count only while
 * sliding is enabled, the view is enabled and it is unchecked. A drag has to begin near the thumb
 * at zero, and letting go short of 100 snaps it back. Callers set the checked flag, and clearing
 * it also resets the thumb.
 */
package jp.co.norvania.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.SeekBar;

/**
 * Slide-to-use switch: the thumb must be dragged from the start to the end. Let go before the end,
 * it goes back to the start; at the end the slide is completed. Unchecking puts the thumb back.
 */
public class MySwitch extends SeekBar implements Checkable {

    private boolean checked;
    private boolean slideEnabled = true;
    private boolean dragging;

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With max fixed at 100, isSlideCompleted means progress has reached 100.
        setMax(100);
    }

    public void resetPosition() {
        setProgress(0);
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public boolean isSlideCompleted() {
        return getProgress() >= getMax();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (!checked) {
            resetPosition();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While checked, every touch is refused, so a finished slide stays in place until
        // setChecked(false).
        if (!slideEnabled || !isEnabled() || checked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb at the start begins a slide; a tap further on does not
                // jump there.
                dragging = getProgress() == 0 && event.getX() <= getPaddingLeft() + getHeight();
                // The thumb zone reaches one view height past the left padding. For example,
                // padding 16 and height 48 accept x up to 64.
                if (!dragging) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // The superclass handles the release first, so the final position is applied
                // before the completion check.
                boolean handled = super.onTouchEvent(event);
                if (!isSlideCompleted()) {
                    resetPosition();
                }
                return handled;
            default:
                // Moves after a refused DOWN are refused as well, because dragging stays false.
                if (!dragging) {
                    return false;
                }
        }
        return super.onTouchEvent(event);
    }
}
