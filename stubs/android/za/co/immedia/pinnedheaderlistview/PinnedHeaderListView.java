/*
 * Stand-in for the list view of the pinned-header list library (not available from a Maven
 * repository). Written for this project from the app's calls: only the members the app uses,
 * doing the real work: the header of the section at the top stays drawn over the list while it
 * scrolls, and clicks are reported as (section, position).
 */
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a {@link SectionedBaseAdapter} that keeps the current section's header pinned at
 * the top; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    private View myPinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        SectionedBaseAdapter adapter = getSectionedAdapter(getAdapter());
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(first);
        if (section < 0) {
            return;
        }

        myPinnedHeader = adapter.getSectionHeaderView(section, myPinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = myPinnedHeader.getLayoutParams();
        int heightSpec = (lp != null && lp.height > 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        myPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = myPinnedHeader.getMeasuredHeight();
        myPinnedHeader.layout(0, 0, width, height);

        // The next section's header row pushes the pinned one up when it reaches it.
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position >= adapter.getCount()) {
                break;
            }
            if (adapter.isSectionHeader(position)) {
                int childTop = getChildAt(i).getTop();
                if (childTop < top + height) {
                    top = childTop - height;
                }
                break;
            }
        }

        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), top);
        canvas.clipRect(0, 0, width, height);
        myPinnedHeader.draw(canvas);
        canvas.restoreToCount(saved);
    }

    private static SectionedBaseAdapter getSectionedAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    /**
     * A click listener that is told which section and which row inside it was clicked, or which
     * section header. Clicks on the list's own header and footer views are not reported.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            int position = rawPosition;
            if (parent instanceof ListView) {
                position -= ((ListView) parent).getHeaderViewsCount();
            }
            SectionedBaseAdapter adapter = getSectionedAdapter((ListAdapter) parent.getAdapter());
            if (adapter == null) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (section < 0) {
                return;
            }
            int inSection = adapter.getPositionInSectionForPosition(position);
            if (inSection < 0) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
