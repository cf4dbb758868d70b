// Stand-in for the navigation menu library's NavMenu: show(anchor) lists the added items in a PopupWindow under
// the anchor; a tap on a row reports the row view, its position and its item to the OnMenuItemSelectedListener,
// and the menu closes when the listener says the pick is handled.
package menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import menu.item.NavMenuItem;

public class NavMenu {

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(View view, int position, NavMenuItem item);
    }

    private final Context context;
    private final List<NavMenuItem> items = new ArrayList<>();
    private OnMenuItemSelectedListener listener;

    public NavMenu(Context context) {
        this.context = context;
    }

    public NavMenu addItem(NavMenuItem item) {
        items.add(item);
        return this;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    public PopupWindow show(View anchor) {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setElevation(8 * dp);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final NavMenuItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setTextSize(16);
            row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (32 * dp), (int) (12 * dp));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onMenuItemSelected(v, position, item)) popup.dismiss();
                }
            });
            list.addView(row);
        }
        popup.showAsDropDown(anchor);
        return popup;
    }
}
