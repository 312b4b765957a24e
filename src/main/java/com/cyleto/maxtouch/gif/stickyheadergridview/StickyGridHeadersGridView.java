package com.cyleto.maxtouch.gif.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows a StickyHeaderAdapter in sections: each section starts on a new row with its
 * header across the whole width, and the header of the section at the top stays pinned while it
 * scrolls. Item clicks report the adapter's own positions; header clicks go to the
 * OnHeaderClickListener.
 */
public class StickyGridHeadersGridView extends GridView {

    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    private static final int HEADER = 0;
    private static final int HEADER_FILLER = 1;
    private static final int ITEM = 2;
    private static final int ITEM_FILLER = 3;

    private int columns;
    private SectionAdapter sections;
    private OnHeaderClickListener headerClickListener;
    private View stickyHeader;
    private int stickyPosition = -1;
    private int stickyBottom;
    private boolean stickyTouched;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
        if (sections != null) {
            sections.rebuild();
            sections.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (sections != null) {
            sections.release();
            sections = null;
        }
        stickyHeader = null;
        stickyPosition = -1;
        if (adapter instanceof StickyHeaderAdapter) {
            sections = new SectionAdapter((StickyHeaderAdapter) adapter);
            super.setAdapter(sections);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (sections == null) {
            return super.performItemClick(view, position, id);
        }
        int kind = sections.kinds.get(position);
        int original = sections.positions.get(position);
        if (kind == HEADER) {
            if (headerClickListener != null) {
                headerClickListener.onHeaderClick(this, view, sections.inner.getHeaderId(original));
            }
            return true;
        }
        if (kind == ITEM) {
            return super.performItemClick(view, original, id);
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        stickyBottom = 0;
        if (sections == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        if (sections.kinds.get(first) == HEADER && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        int sectionStart = sections.sectionStart(sections.positions.get(first));
        if (stickyHeader == null || stickyPosition != sectionStart) {
            stickyHeader = sections.inner.getHeaderView(sectionStart, stickyHeader, this);
            stickyPosition = sectionStart;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int top = getPaddingTop();
        // the next section's header pushes the pinned one up
        for (int i = 1; i < getChildCount(); i++) {
            if (sections.kinds.get(first + i) == HEADER) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + stickyHeader.getMeasuredHeight()) {
                    top = nextTop - stickyHeader.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
        stickyBottom = top + stickyHeader.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean inSticky = stickyBottom > 0 && ev.getY() < stickyBottom;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stickyTouched = inSticky;
        }
        if (stickyTouched) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                stickyTouched = false;
                if (inSticky && headerClickListener != null) {
                    headerClickListener.onHeaderClick(this, stickyHeader, sections.inner.getHeaderId(stickyPosition));
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private int columnCount() {
        return columns > 0 ? columns : 1;
    }

    /** Lays the sections out in grid cells: header and fillers on one row, items, then fillers. */
    private final class SectionAdapter extends BaseAdapter {
        final StickyHeaderAdapter inner;
        final List<Integer> kinds = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        private View lastView;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        SectionAdapter(StickyHeaderAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
            rebuild();
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        void rebuild() {
            kinds.clear();
            positions.clear();
            int cols = columnCount();
            int n = inner.getCount();
            int i = 0;
            while (i < n) {
                long id = inner.getHeaderId(i);
                add(HEADER, i);
                for (int c = 1; c < cols; c++) {
                    add(HEADER_FILLER, i);
                }
                int count = 0;
                while (i < n && inner.getHeaderId(i) == id) {
                    add(ITEM, i);
                    i++;
                    count++;
                }
                for (int c = count % cols; c != 0 && c < cols; c++) {
                    add(ITEM_FILLER, i - 1);
                }
            }
        }

        private void add(int kind, int position) {
            kinds.add(kind);
            positions.add(position);
        }

        int sectionStart(int position) {
            long id = inner.getHeaderId(position);
            while (position > 0 && inner.getHeaderId(position - 1) == id) {
                position--;
            }
            return position;
        }

        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            return kinds.get(position) == ITEM ? inner.getItem(positions.get(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return kinds.get(position) == ITEM ? inner.getItemId(positions.get(position)) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int kind = kinds.get(position);
            return kind == HEADER || (kind == ITEM && inner.isEnabled(positions.get(position)));
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (kinds.get(position)) {
                case HEADER:
                    return inner.getViewTypeCount();
                case ITEM:
                    return inner.getItemViewType(positions.get(position));
                default:
                    return inner.getViewTypeCount() + 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kinds.get(position);
            int original = positions.get(position);
            View view;
            if (kind == HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                View header = inner.getHeaderView(original, old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                view = cell;
            } else if (kind == ITEM) {
                view = inner.getView(original, convertView, parent);
            } else {
                FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView : new FillerCell(getContext());
                filler.reference = lastView;
                view = filler;
            }
            if (kind == HEADER || kind == ITEM) {
                lastView = view;
            }
            return view;
        }
    }

    /** A header cell spans the grid's full width; the fillers after it hold the rest of its row. */
    private final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            StickyGridHeadersGridView grid = StickyGridHeadersGridView.this;
            int width = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width <= 0) {
                // before the grid's first layout: the spec is one column's width
                width = MeasureSpec.getSize(widthMeasureSpec) * columnCount();
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /** An empty cell as tall as the cell before it in its row. */
    private static final class FillerCell extends View {
        View reference;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    reference != null ? reference.getMeasuredHeight() : 0);
        }
    }
}
