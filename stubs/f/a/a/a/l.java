// Stand-in for MaterialTapTargetSequence (obfuscated f.a.a.a.l): a(prompt) adds, a() shows the prompts one at a
// time; each finished or dismissed prompt shows the next, and after the last the completion listener d (b_2) runs.
package f.a.a.a;

import java.util.ArrayList;
import java.util.List;

import panel.Panel;

public class l {

    public interface b_2 {
        void a();
    }

    public b_2 d;
    private final List<i> prompts = new ArrayList<>();
    private int index = -1;

    public l a(i prompt) {
        prompts.add(prompt);
        return this;
    }

    // show()
    public l a() {
        next();
        return this;
    }

    private void next() {
        if (++index >= prompts.size()) {
            if (d != null) d.a();
            return;
        }
        i prompt = prompts.get(index);
        final Panel.OnStateChangeListener own = prompt.options.s;
        prompt.options.s = new Panel.OnStateChangeListener() {
            @Override
            public void onStateChanged(Panel panel, int newState) {
                if (own != null) own.onStateChanged(panel, newState);
                if (newState == Panel.STATE_FINISHED || newState == Panel.STATE_DISMISSED) next();
            }
        };
        prompt.i();
    }
}
