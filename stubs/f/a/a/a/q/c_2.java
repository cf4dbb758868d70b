// Stand-in for MaterialTapTargetPrompt's PromptOptions (obfuscated f.a.a.a.q.c_2): a(View) the target, e and f_3
// the primary and secondary texts, i the prompt colour, s the state listener, u a focal press stays with the prompt
// (else it reaches the target too), w a press outside the focal dismisses, y the back key dismisses, N the focal
// shape (a rectangle, else a circle); a() makes the prompt.
package f.a.a.a.q;

import android.app.Activity;
import android.view.View;

import f.a.a.a.q.g.b_2;
import panel.Panel;

public class c_2 {
    public final Activity activity;
    public View target;
    public CharSequence e, f_3;
    public int i;
    public Panel.OnStateChangeListener s;
    public boolean u, w = true, y;
    public b_2 N;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    // setTarget(View)
    public c_2 a(View target) {
        this.target = target;
        return this;
    }

    // create()
    public f.a.a.a.i a() {
        return new f.a.a.a.i(this);
    }
}
