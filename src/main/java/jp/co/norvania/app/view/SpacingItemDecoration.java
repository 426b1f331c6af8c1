/*
 * Adds spacing around the items of a RecyclerView grid. Items in the outer columns get the full
 * margin on their outer edge and a third of it on inner edges. Only the first two adapter
 * positions get top spacing, and every item gets the full margin below.
 */
package jp.co.norvania.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.norvania.app.R;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Margin in pixels, read once from the dimension resource when the decoration is built.
     */
    private final int spacing;

    public SpacingItemDecoration(Context context) {
        super();
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.home_recycleview_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        // Null when the view is not laid out by a GridLayoutManager, which sends the defaults
        // below into play.
        GridLayoutManager.LayoutParams layoutParams = viewLayoutParams instanceof GridLayoutManager.LayoutParams ? (GridLayoutManager.LayoutParams) viewLayoutParams : null;
        RecyclerView.LayoutManager parentLayoutManager = parent.getLayoutManager();
        GridLayoutManager layoutManager = parentLayoutManager instanceof GridLayoutManager ? (GridLayoutManager) parentLayoutManager : null;
        int spanIndex = layoutParams != null ? layoutParams.getSpanIndex() : 0;
        int spanSize = layoutParams != null ? layoutParams.getSpanSize() : 1;
        // Without grid information the item counts as span 0 of size 1 in a single column, so it
        // is both the first and the last column and gets the full margin on both sides.
        int numberOfColumn = layoutManager != null ? layoutManager.getSpanCount() : 1;
        // Only views for which parent.getChildAdapterPosition returns 0 or 1 get top spacing.
        boolean firstLine = parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1;
        // An item is in the last column when its span ends at the column count. With 2 columns, an
        // item at span 1 of size 1 gives 1 + 1 = 2, which is the last column. An item at span 0 of
        // size 2 is both first and last.
        boolean lastColumn = spanIndex + spanSize == numberOfColumn;
        // With a margin of 30 and 2 columns, the left item gets 30 on its left and 10 on its
        // right, and the right item gets 10 and 30, so the gap between them is 20. The third is
        // integer division, so a margin of 10 gives 3.
        boolean firstColumn = spanIndex == 0;

        // 外側の辺は余白そのまま、列の間は余白の1/3
        outRect.set(firstColumn ? this.spacing : this.spacing / 3, firstLine ? this.spacing : 0, lastColumn ? this.spacing : this.spacing / 3, this.spacing);
    }
}
