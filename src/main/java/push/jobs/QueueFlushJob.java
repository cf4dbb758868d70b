/*
 * Queues a persistent job that waits for a network and whose run() only executes an InitTask with
 * the job's context.
 */
package push.jobs;

import app.job.BaseJob;
import app.ads.InitTask;

import com.cheshmak.android.jobqueue.Params;
import com.cheshmak.android.jobqueue.RetryConstraint;

public class QueueFlushJob extends BaseJob {

    public QueueFlushJob() {
        super(createParams());
    }

    private static Params createParams() {
        Params params = new Params(1);
        params.requireNetwork();
        params.persist();
        return params;
    }

    @Override
    public void run() {
       new InitTask().execute(context);
    }

    @Override
    public RetryConstraint getRetryConstraint(Throwable throwable, int runCount, int maxRunCount) {
        // Used when run() throws; retries start from a 20-second base delay that grows with
        // runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 20 * 1000);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public void onAdded() {
    }
}
