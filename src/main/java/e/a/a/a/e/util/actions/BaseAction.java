/*
 * Base for actions run from push data: each keeps the Context and payload Bundle given at
 * construction, and subclasses do their work in execute().
 */
package e.a.a.a.e.util.actions;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseAction {
    public Bundle data;
    public Context context;

    public BaseAction(Context context, Bundle data) {
        this.context = context;
        this.data = data;
    }

    public abstract void execute();
}
