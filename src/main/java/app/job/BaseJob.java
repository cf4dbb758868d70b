package app.job;

import android.content.Context;

import com.cheshmak.android.jobqueue.Params;
import com.cheshmak.android.jobqueue.RetryConstraint;

/**
 * A job for the SDK's job queue: the queue sets context, calls onAdded, then run; when run throws,
 * getRetryConstraint decides on another run, and onCancel hears when there is none.
 */
public abstract class BaseJob {
    public final Params params;
    public Context context;

    public BaseJob(Params params) {
        this.params = params;
    }

    public abstract void run();

    public abstract void onAdded();

    public abstract void onCancel(int cancelReason, Throwable throwable);

    public abstract RetryConstraint getRetryConstraint(Throwable throwable, int runCount, int maxRunCount);
}
