package com.alvalin.tws.phoneside.musictransfer.views.loadmore;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header and footer views, each on a row of its own across the whole width. The
 * adapter given to setAdapter is wrapped: every header and footer takes a full row of cells (the
 * view in the first, empty cells after it), and the items' last row is filled up with empty cells.
 */
public class LoadMoreGridView extends GridView {
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private final ArrayList<Boolean> headersSelectable = new ArrayList<Boolean>();
    /** Set by setNumColumns, which GridView's constructor calls too. */
    private int columns;
    private RowAdapter rowAdapter;

    public LoadMoreGridView(Context context) {
        super(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * data is not used; isSelectable: whether the header can be clicked.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headers.add(wrap(v));
        headersSelectable.add(isSelectable);
        changed();
    }

    public void addFooterView(View v) {
        footers.add(wrap(v));
        changed();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = Math.max(numColumns, 1);
        changed();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    private void changed() {
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    private View wrap(View v) {
        FullRow row = new FullRow(getContext());
        row.addView(v);
        return row;
    }

    /** Holds a header or footer; as wide as the grid's content, whatever its cell's width. */
    private class FullRow extends FrameLayout {
        FullRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = LoadMoreGridView.this.getMeasuredWidth() - LoadMoreGridView.this.getPaddingLeft()
                    - LoadMoreGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell as high as the first cell of its row: the grid starts the next row at the
     * bottom of a row's last cell. A row's cells are the grid's children in column order.
     */
    private class EmptyCell extends View {
        private final int column;

        EmptyCell(Context context, int column) {
            super(context);
            this.column = column;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View first = getChildAt(indexOfChild(this) - column);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), first == null ? 0 : first.getMeasuredHeight());
        }
    }

    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;

        RowAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** Cells before the items. */
        private int head() {
            return headers.size() * columns;
        }

        /** Cells of the items and of the empty cells that fill their last row. */
        private int body() {
            return (items.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            return head() + body() + footers.size() * columns;
        }

        /** The index of the item at position, or -1 for a header, footer or empty cell. */
        private int itemAt(int position) {
            int i = position - head();
            return i >= 0 && i < items.getCount() ? i : -1;
        }

        /** The header or footer at position, or null. */
        private View rowAt(int position) {
            if (position % columns != 0) {
                return null;
            }
            if (position < head()) {
                return headers.get(position / columns);
            }
            int f = position - head() - body();
            return f >= 0 ? footers.get(f / columns) : null;
        }

        @Override
        public Object getItem(int position) {
            int i = itemAt(position);
            return i < 0 ? null : items.getItem(i);
        }

        @Override
        public long getItemId(int position) {
            int i = itemAt(position);
            return i < 0 ? -1 : items.getItemId(i);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int i = itemAt(position);
            if (i >= 0) {
                return items.isEnabled(i);
            }
            return position < head() && position % columns == 0 && headersSelectable.get(position / columns);
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int i = itemAt(position);
            return i < 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : items.getItemViewType(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int i = itemAt(position);
            if (i >= 0) {
                return items.getView(i, convertView, parent);
            }
            View row = rowAt(position);
            if (row == null) {
                row = new EmptyCell(parent.getContext(), position % columns);
                row.setVisibility(INVISIBLE);
            }
            return row;
        }
    }
}
