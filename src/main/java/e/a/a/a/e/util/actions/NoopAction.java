/*
 * BaseAction whose execute does nothing; it only keeps the context and data it is given.
 */
package e.a.a.a.e.util.actions;

import android.content.Context;
import android.os.Bundle;

public class NoopAction extends BaseAction {
    public NoopAction(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public void execute() {
    }
}
