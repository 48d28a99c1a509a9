/*
 * Picks how many grid columns a RecyclerView shows, fitting column width to a preferred width when
 * auto columns are enabled. The caller's requested count is kept in spanCount, and each
 * recalculation starts from it. Recalculation runs when the manager attaches to a view; if the
 * view has no width yet, it runs again after the next global layout.
 */
package com.TelneMex.ikilhoyasengmeletupisasi;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Starts empty and is cleared again on detach, so calculateSpanCount returns the preferred
     * count unchanged while no view is attached.
     */
    protected WeakReference<RecyclerView> recyclerView  = new WeakReference<>(null);
    /**
     * Mirrors the count last passed to setSpanCount. Recalculation uses it as the preferred count,
     * so the counts it calculates are set through super.setSpanCount and leave it alone.
     */
    protected int spanCount;

    protected final class LayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Older platforms only offer the deprecated name. The listener removes itself before
            // recalculating, so each registration runs once.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }

    public ColumnGridLayoutManager(Context context, int preferredSpanCount) {
        super(context, preferredSpanCount);
    }

    protected final int calculateSpanCount(int preferredSpanCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView == null) return preferredSpanCount;
        // Width is zero before the first layout, so no column width can be measured yet.
        if (recyclerView.getWidth() == 0) {
            // Retry once the view has been laid out
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recyclerView));
            return preferredSpanCount;
        }
        Context context = recyclerView.getContext();

        if (DisplayUtils.isAutoColumnsEnabled(context)) {
            int currentColumnWidth = recyclerView.getWidth();
            int targetColumnWidth = DisplayUtils.getPreferredGridWidth(context) / preferredSpanCount;
            int bestFitSpanCount = preferredSpanCount;
            int min = Integer.MAX_VALUE;
            int previousDiff = Integer.MAX_VALUE;
            // Find the best span count to match preferred column width
            for (int i = 0; i < 9; i++) {
                int spanCount = preferredSpanCount + i;
                int columnWidth = currentColumnWidth / spanCount;
                // Difference between the resulting column width and the target width
                int diff = Math.abs(columnWidth - targetColumnWidth);
                // Track the span count with smallest difference
                if (diff < min) {
                    min = diff;
                    bestFitSpanCount = spanCount;
                } else if (diff > previousDiff) {
                    return bestFitSpanCount;
                }
                previousDiff = diff;
            }
            return bestFitSpanCount;
        } else {
            return preferredSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerView    = new WeakReference<>(view);
        // Calls super directly so the calculated count does not replace the preferred one in
        // spanCount.
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerView    = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount  = spanCount;
    }
}
