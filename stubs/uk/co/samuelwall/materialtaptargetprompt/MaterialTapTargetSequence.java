// Stand-in for MaterialTapTargetSequence: addPrompt adds, show() shows the prompts one at a time; each finished
// or dismissed prompt shows the next, and after the last the SequenceCompleteListener runs.
package uk.co.samuelwall.materialtaptargetprompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains prompts by replacing each prompt's state listener just before showing it; the replacement
 * calls the prompt's own listener first, then a finished or dismissed state advances the shared
 * index.
 */
public class MaterialTapTargetSequence {

    public interface SequenceCompleteListener {
        void onSequenceComplete();
    }

    private SequenceCompleteListener mOnCompleteListener;
    private final List<MaterialTapTargetPrompt> prompts = new ArrayList<>();
    private int index = -1;

    public MaterialTapTargetSequence addPrompt(MaterialTapTargetPrompt prompt) {
        prompts.add(prompt);
        return this;
    }

    public MaterialTapTargetSequence setSequenceCompleteListener(SequenceCompleteListener listener) {
        mOnCompleteListener = listener;
        return this;
    }

    public MaterialTapTargetSequence show() {
        next();
        return this;
    }

    private void next() {
        if (++index >= prompts.size()) {
            if (mOnCompleteListener != null) mOnCompleteListener.onSequenceComplete();
            return;
        }
        MaterialTapTargetPrompt prompt = prompts.get(index);
        final MaterialTapTargetPrompt.PromptStateChangeListener own = prompt.options.promptStateChangeListener;
        prompt.options.promptStateChangeListener = new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(MaterialTapTargetPrompt shown, int state) {
                if (own != null) own.onPromptStateChanged(shown, state);
                if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) next();
            }
        };
        prompt.show();
    }
}
