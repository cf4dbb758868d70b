package push.jobs;

import app.job.BaseJob;
import app.ads.InitTask;

import com.cheshmak.android.jobqueue.w;
import com.cheshmak.android.jobqueue.y;

public class QueueFlushJob extends BaseJob {

    public QueueFlushJob() {
        super(createParams());
    }

    private static w createParams() {
        w params = new w(1);
        params.a();
        params.d = true;
        return params;
    }

    @Override
    public void run() {
       // Each run builds a new InitTask from the job's context, and the job keeps no state of its
       // own, so every run repeats the whole task.
       new InitTask().execute(context);
    }

    @Override
    public y getRetryConstraint(Throwable throwable, int runCount, int maxRunCount) {
        // The run count is passed with 20,000 ms (20 * 1000), the same figure PushEventJob uses.
        return y.a(runCount, 20 * 1000);
    }

    @Override
    public void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public void onAdded() {
    }
}
