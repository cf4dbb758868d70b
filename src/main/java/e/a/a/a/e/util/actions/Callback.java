/*
 * Empty type; PushManager.showPushDialog casts it to DialogAction.DialogCallback.
 */
package e.a.a.a.e.util.actions;

public abstract class Callback {
}
