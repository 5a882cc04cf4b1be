// Replacement for the unserved lb.library list widgets: a ListView whose current section title stays pinned on top.
package lb.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import lb.library.scroller.EasyRecyclerViewSidebar;

/**
 * Draws the pinned header view over the top of the list with the section of the first visible
 * row; the first row of the next section pushes it up. The side bar is hidden with the list when
 * the list is empty.
 */
public class PinnedHeaderListView extends ListView {

    private View pinnedHeader;
    private EasyRecyclerViewSidebar sideBar;
    private boolean headerVisible;
    private int headerOffset;
    private boolean transparencyChanges = true;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        requestLayout();
    }

    public void setSideBarView(EasyRecyclerViewSidebar sideBar) {
        this.sideBar = sideBar;
        sideBar.setVisibility(getVisibility());
    }

    /** When on, the header fades while it is pushed up. */
    public void setEnableHeaderTransparencyChanges(boolean enable) {
        transparencyChanges = enable;
    }

    @Override
    public void setVisibility(int visibility) {
        // ListView hides itself while an empty view is set and the adapter is empty.
        super.setVisibility(visibility);
        if (sideBar != null) sideBar.setVisibility(visibility);
    }

    void configureHeaderView(int firstVisible) {
        ListAdapter adapter = getAdapter();
        if (pinnedHeader == null || !(adapter instanceof SearchablePinnedHeaderListViewAdapter)
                || adapter.getCount() == 0 || firstVisible < 0 || firstVisible >= adapter.getCount()) {
            headerVisible = false;
            invalidate();
            return;
        }
        boolean nextStartsSection = ((SearchablePinnedHeaderListViewAdapter<?>) adapter).configurePinnedHeader(pinnedHeader, firstVisible);
        measureHeader();
        headerOffset = 0;
        View second = getChildAt(1);
        int headerHeight = pinnedHeader.getMeasuredHeight();
        if (nextStartsSection && second != null && second.getTop() < headerHeight) {
            headerOffset = second.getTop() - headerHeight;
        }
        if (transparencyChanges && headerHeight > 0) {
            pinnedHeader.setAlpha(1f + (float) headerOffset / headerHeight);
        }
        headerVisible = true;
        invalidate();
    }

    private void measureHeader() {
        int width = (getWidth() > 0 ? getWidth() : getMeasuredWidth()) - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) configureHeaderView(getFirstVisiblePosition());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && pinnedHeader != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            canvas.clipRect(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
