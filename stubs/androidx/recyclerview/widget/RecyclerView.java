// Stand-in for AndroidX RecyclerView: a vertical scrolling list that creates and binds one row per adapter item
// through the adapter, and creates and binds them all again on every notify call (no recycling pool, no animations).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AndroidX, whose RecyclerView extends ViewGroup and reuses row views, this one is a
 * ScrollView over a vertical LinearLayout that holds one row per item.
 */
public class RecyclerView extends ScrollView {
    final LinearLayout rows;
    final List<ViewHolder> holders = new ArrayList<>();
    Adapter adapter;
    LinearLayoutManager layoutManager;
    int pendingPosition = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
        rebuild();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.mObservable.views.remove(this);
            recycle();
        }
        adapter = newAdapter;
        if (adapter != null) adapter.mObservable.views.add(this);
        rebuild();
    }

    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    View rowAt(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position).itemView : null;
    }

    @SuppressWarnings("unchecked")
    void recycle() {
        for (ViewHolder holder : holders) {
            adapter.onViewRecycled(holder);
            holder.position = -1;
        }
        holders.clear();
        rows.removeAllViews();
    }

    /**
     * Calls onViewRecycled on every row, drops them all, then creates and binds a fresh row for
     * each item. AndroidX instead rebinds only the affected items.
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        recycle();
        if (adapter == null) return;
        boolean reverse = layoutManager != null && layoutManager.reverseLayout;
        rows.setGravity(layoutManager != null && layoutManager.stackFromEnd ? Gravity.BOTTOM : Gravity.TOP);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            rows.addView(holder.itemView, reverse ? 0 : position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The pending scroll from scrollToPosition is applied only here, on the next layout pass,
        // and is then cleared whether or not that row exists.
        View row = rowAt(pendingPosition);
        pendingPosition = -1;
        if (row != null) {
            // Scrolls the least that brings the row into view.
            int y = getScrollY();
            if (row.getBottom() > y + getHeight()) y = row.getBottom() - getHeight();
            if (row.getTop() < y) y = row.getTop();
            scrollTo(0, y);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        // -1 once the row is gone.
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        // Every notify creates and binds all rows again, so ids change nothing here.
        public void setHasStableIds(boolean hasStableIds) {
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            mObservable.notifyItemRangeInserted(positionStart, itemCount);
        }

        // The holder's row is dropped from the list.
        public void onViewRecycled(VH holder) {
        }
    }

    static class AdapterDataObservable {
        final List<RecyclerView> views = new ArrayList<>();

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyChanged();
        }

        // Every list showing the adapter creates and binds its rows again.
        public void notifyChanged() {
            for (RecyclerView view : new ArrayList<>(views)) view.rebuild();
        }
    }
}
