// Stand-in for Material Snackbar: a dark bar with the text and an optional action button at the bottom of the
// screen's content frame; the action calls its listener and closes the bar, timed bars close by themselves, and a
// new bar replaces the one shown there.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    final FrameLayout parent;
    final LinearLayout bar;
    final int duration;

    Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new LinearLayout(parent.getContext());
        bar.setTag(Snackbar.class);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    // Like the real one: the content frame above the view, else the outermost frame found.
    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout frame = null;
        // Unlike Material, this search does not prefer a CoordinatorLayout over the content frame.
        while (view != null) {
            if (view instanceof FrameLayout) {
                frame = (FrameLayout) view;
                if (view.getId() == android.R.id.content) break;
            }
            ViewParent next = view.getParent();
            view = next instanceof View ? (View) next : null;
        }
        if (frame == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return new Snackbar(frame, text, duration);
    }

    /**
     * Each call adds another button, even for empty text or a null listener, whereas Material
     * keeps one action and hides it in those cases.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = new Button(parent.getContext());
        action.setText(text);
        action.setTextColor(0xFF80CBC4);
        action.setBackgroundColor(Color.TRANSPARENT);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        View shown = parent.findViewWithTag(Snackbar.class);
        if (shown != null) ((ViewGroup) shown.getParent()).removeView(shown);
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Any other duration, such as a count of milliseconds, closes after 1500 ms here, whereas
        // Material waits for that count.
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration == LENGTH_LONG ? 2750 : 1500);
        }
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
