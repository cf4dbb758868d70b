// Stand-in for MaterialTapTargetPrompt (obfuscated f.a.a.a.i): the prompt is panel.Panel; e_2 is its Builder,
// made for an activity, with the options of q.c_2.
package f.a.a.a;

import android.app.Activity;

import f.a.a.a.q.c_2;
import panel.Panel;

public class i extends Panel {

    public i(c_2 options) {
        super(options);
    }

    public static class e_2 extends c_2 {
        public e_2(Activity activity) {
            super(activity);
        }
    }
}
