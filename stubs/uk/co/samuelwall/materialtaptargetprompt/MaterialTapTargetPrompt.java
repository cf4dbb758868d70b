// Stand-in for MaterialTapTargetPrompt, the tap-target prompt, with its Builder. show() lays a view over the
// activity's decor view: a disc in the background colour around the target, the target drawn in its focal, and
// the texts. A press on the focal finishes it (STATE_FINISHED); the press reaches the target too unless the options
// capture it (captureTouchEventOnFocal). A press elsewhere dismisses it (STATE_DISMISSED) when the options allow it
// (autoDismiss), as does the back key (backButtonDismissEnabled).
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;

public class MaterialTapTargetPrompt {
    public static final int STATE_REVEALED = 2, STATE_FOCAL_PRESSED = 3, STATE_FINISHED = 4, STATE_DISMISSED = 6;

    public interface PromptStateChangeListener {
        void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state);
    }

    public final PromptOptions<?> options;
    private PromptView view;

    public MaterialTapTargetPrompt(PromptOptions<?> options) {
        this.options = options;
    }

    public static class Builder extends PromptOptions<Builder> {
        public Builder(Activity activity) {
            super(activity);
        }
    }

    public void show() {
        ViewGroup decor = (ViewGroup) options.activity.getWindow().getDecorView();
        view = new PromptView(options.activity);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shown from inside a layout pass, the add's layout request is dropped: ask again once the pass is over.
        decor.post(decor::requestLayout);
        view.requestFocus();
        // Reports STATE_REVEALED at once, with no reveal animation and no STATE_REVEALING first,
        // unlike the library.
        state(STATE_REVEALED);
    }

    public void finish() {
        end(STATE_FINISHED);
    }

    public void dismiss() {
        end(STATE_DISMISSED);
    }

    /**
     * The view is removed at once and only the end state is reported, whereas the library first
     * animates out through STATE_FINISHING or STATE_DISMISSING.
     */
    private void end(int state) {
        if (view == null) return;
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        state(state);
    }

    private void state(int state) {
        if (options.promptStateChangeListener != null) options.promptStateChangeListener.onPromptStateChanged(this, state);
    }

    private class PromptView extends View {
        private final float dp = getResources().getDisplayMetrics().density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint primary = new TextPaint(Paint.ANTI_ALIAS_FLAG), secondary = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        PromptView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            primary.setColor(Color.WHITE);
            primary.setTextSize(22 * dp);
            primary.setTypeface(Typeface.DEFAULT_BOLD);
            secondary.setColor(Color.argb(220, 255, 255, 255));
            secondary.setTextSize(18 * dp);
        }

        // The target's bounds in this view.
        private RectF bounds() {
            int[] target = new int[2], self = new int[2];
            options.target.getLocationInWindow(target);
            getLocationInWindow(self);
            float left = target[0] - self[0], top = target[1] - self[1];
            return new RectF(left, top, left + options.target.getWidth(), top + options.target.getHeight());
        }

        // The focal area: the target's bounds padded (rectangle focal), else a 44dp circle on its centre.
        private RectF focal() {
            RectF r = bounds();
            if (options.promptFocal != null) r.inset(-8 * dp, -8 * dp);
            else r.set(r.centerX() - 44 * dp, r.centerY() - 44 * dp, r.centerX() + 44 * dp, r.centerY() + 44 * dp);
            return r;
        }

        private boolean inFocal(float x, float y) {
            RectF f = focal();
            return options.promptFocal != null ? f.contains(x, y) : Math.hypot(x - f.centerX(), y - f.centerY()) <= f.width() / 2;
        }

        private StaticLayout layout(CharSequence text, TextPaint paint, int width) {
            if (text == null) return null;
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF focal = focal();
            float pad = 16 * dp;
            int width = (int) Math.max(1, Math.min(getWidth() - 2 * pad, 320 * dp));
            StaticLayout title = layout(options.primaryText, primary, width), text = layout(options.secondaryText, secondary, width);
            float textHeight = (title == null ? 0 : title.getHeight()) + (text == null ? 0 : text.getHeight() + pad / 2);
            float textLeft = Math.max(pad, Math.min(focal.centerX() - width / 2f, getWidth() - pad - width));
            float textTop = focal.centerY() < getHeight() / 2f ? focal.bottom + pad : focal.top - pad - textHeight;
            float radius = 0;
            for (float x : new float[]{textLeft - pad, textLeft + width + pad})
                for (float y : new float[]{textTop - pad, textTop + textHeight + pad, focal.top, focal.bottom})
                    radius = Math.max(radius, (float) Math.hypot(x - focal.centerX(), y - focal.centerY()));
            paint.setColor(options.backgroundColour);
            canvas.drawCircle(focal.centerX(), focal.centerY(), radius, paint);
            paint.setColor(Color.WHITE);
            if (options.promptFocal != null) canvas.drawRect(focal, paint);
            else canvas.drawCircle(focal.centerX(), focal.centerY(), focal.width() / 2, paint);
            RectF bounds = bounds();
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            options.target.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(textLeft, textTop);
            if (title != null) {
                title.draw(canvas);
                canvas.translate(0, title.getHeight() + pad / 2);
            }
            if (text != null) text.draw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
            if (inFocal(event.getX(), event.getY())) {
                state(STATE_FOCAL_PRESSED);
                finish();
                return options.captureTouchEventOnFocal;
            }
            // A press outside the focal reports no STATE_NON_FOCAL_PRESSED here, unlike the
            // library, which reports that state before any dismiss.
            if (options.autoDismiss) dismiss();
            return true;
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || !options.backButtonDismissEnabled) return super.dispatchKeyEventPreIme(event);
            // No STATE_BACK_BUTTON_PRESSED is reported before this dismiss, unlike the library.
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
    }
}
