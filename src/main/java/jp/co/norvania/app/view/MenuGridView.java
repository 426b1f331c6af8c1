package jp.co.norvania.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public final class MenuGridView extends GridView {

    public MenuGridView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MenuGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * MEASURED_SIZE_MASK (2^24 - 1) is the largest size a view can measure. Measuring with AT_MOST
     * against it lets the grid report the full height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高さを内容に合わせて広げ、スクロールせずに全行を表示する
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
        // Storing the measured height in the layout params keeps that height at layout. This
        // throws if the view has no layout params yet.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = this.getMeasuredHeight();
    }

}
