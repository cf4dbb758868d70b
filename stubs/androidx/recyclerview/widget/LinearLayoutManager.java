// Stand-in for AndroidX LinearLayoutManager: the vertical list's settings that the RecyclerView stand-in lays its
// rows out by, and the row view at an adapter position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager {
    RecyclerView recyclerView;
    boolean reverseLayout;
    boolean stackFromEnd;

    public LinearLayoutManager(Context context) {
    }

    public void setReverseLayout(boolean reverse) {
        reverseLayout = reverse;
        if (recyclerView != null) recyclerView.rebuild();
    }

    public void setStackFromEnd(boolean fromEnd) {
        stackFromEnd = fromEnd;
        if (recyclerView != null) recyclerView.rebuild();
    }

    public View findViewByPosition(int position) {
        return recyclerView == null ? null : recyclerView.rowAt(position);
    }
}
