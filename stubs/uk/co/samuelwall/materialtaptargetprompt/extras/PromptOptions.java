// Stand-in for MaterialTapTargetPrompt's PromptOptions: the target view, the primary and secondary texts, the
// background colour, the state listener, whether a focal press stays with the prompt (else it reaches the target
// too), whether a press outside the focal dismisses, whether the back key dismisses, and the focal shape (a
// rectangle, else a circle); create() makes the prompt.
package uk.co.samuelwall.materialtaptargetprompt.extras;

import android.app.Activity;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

@SuppressWarnings("unchecked")
public class PromptOptions<T extends PromptOptions<T>> {
    public final Activity activity;
    public View target;
    public CharSequence primaryText, secondaryText;
    public int backgroundColour;
    public MaterialTapTargetPrompt.PromptStateChangeListener promptStateChangeListener;
    public boolean captureTouchEventOnFocal, autoDismiss = true, backButtonDismissEnabled;
    public RectanglePromptFocal promptFocal;

    public PromptOptions(Activity activity) {
        this.activity = activity;
    }

    public T setTarget(View target) {
        this.target = target;
        return (T) this;
    }

    public T setPrimaryText(CharSequence text) {
        primaryText = text;
        return (T) this;
    }

    public T setSecondaryText(CharSequence text) {
        secondaryText = text;
        return (T) this;
    }

    public T setBackgroundColour(int colour) {
        backgroundColour = colour;
        return (T) this;
    }

    public T setPromptStateChangeListener(MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        promptStateChangeListener = listener;
        return (T) this;
    }

    public T setCaptureTouchEventOnFocal(boolean captureTouchEvent) {
        captureTouchEventOnFocal = captureTouchEvent;
        return (T) this;
    }

    public T setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return (T) this;
    }

    public T setBackButtonDismissEnabled(boolean enabled) {
        backButtonDismissEnabled = enabled;
        return (T) this;
    }

    public T setPromptFocal(RectanglePromptFocal promptFocal) {
        this.promptFocal = promptFocal;
        return (T) this;
    }

    public MaterialTapTargetPrompt create() {
        return new MaterialTapTargetPrompt(this);
    }
}
