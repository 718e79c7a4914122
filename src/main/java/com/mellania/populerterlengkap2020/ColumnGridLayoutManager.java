/*
 * Grid layout manager that, on tablets, replaces the requested span count with an equal or larger
 * one whose columns come closest to the column width that the requested count would give across
 * the full screen width. setSpanCount records the requested count in spanCount, while the computed
 * count is applied through super.setSpanCount so it never overwrites that base. The count is
 * computed when the manager attaches to a RecyclerView; if the view has no width yet, a one-shot
 * layout listener repeats the computation after layout.
 */
package com.mellania.populerterlengkap2020;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep a RecyclerView alive; it is emptied on detach, which makes
     * computeSpanCount fall back to spanCount.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);
    protected int spanCount;


    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerRef = new WeakReference<RecyclerView>(view);

        // Calling super.setSpanCount keeps spanCount at the requested value, so each later
        // recomputation starts from the same base instead of compounding.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<RecyclerView>(null);
    }

    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerRef.get();
        int newSpanCount;
        // The do/while(false) serves only as a block that break can leave early.
        do {
            if (recyclerView == null) {
                newSpanCount = spanCount;
                break;
            }
            if (recyclerView.getWidth() == 0) {
                // Not laid out yet: recompute once the width is known
                ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                // Each zero-width call adds its own listener; each listener removes itself on the
                // first layout pass.
                viewTreeObserver.addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
                newSpanCount = spanCount;
                break;
            }
            Context context = recyclerView.getContext();
            boolean isTablet = (ScreenUtils.isTablet(context));
            if (!isTablet) {
                newSpanCount = spanCount;
            } else {
                // Pick the span count whose column width is closest to the reference column width
                int widthThatFits = recyclerView.getWidth();
                // Example: screen width 1200 and spanCount 3 give a reference of 400. In a
                // 2000-wide view, candidates 3, 4, 5 and 6 give widths 666, 500, 400 and 333 with
                // diffs 266, 100, 0 and 67, so 5 wins and the loop stops at 6 once the diff rises.
                // Candidates run from spanCount to spanCount + 8.
                int referenceColumnWidth = ScreenUtils.getScreenWidth(context) / spanCount;
                newSpanCount = spanCount;
                int bestMatch = Integer.MAX_VALUE;
                int previousDiff = Integer.MAX_VALUE;
                for (int i = 0; i < 9; i++) {
                    int candidateSpanCount = spanCount + i;
                    int apparentWidth = widthThatFits / candidateSpanCount;
                    int modDiff = Math.abs(apparentWidth - referenceColumnWidth);
                    if (modDiff < bestMatch) {
                        bestMatch = modDiff;
                        newSpanCount = candidateSpanCount;
                    } else if (modDiff > previousDiff) {
                        break;
                    }
                    previousDiff = modDiff;
                }
            }
        } while (false);
        return newSpanCount;
    }

    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;
        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Before Jelly Bean only removeGlobalOnLayoutListener exists;
            // removeOnGlobalLayoutListener was added in that release.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
                ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                viewTreeObserver.removeGlobalOnLayoutListener(this);
            } else {
                ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
