// Stand-in for the Cheshmak SDK's job queue (com.cheshmak.android.jobqueue.JobManager, a repackaged
// android-priority-jobqueue): runs added jobs one at a time on a background thread, after the delay of
// their params; a job whose run throws runs again as its retry constraint says, at most MAX_RUN_COUNT
// runs in all, then is cancelled. Jobs are kept in memory only.
package com.cheshmak.android.jobqueue;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import app.job.BaseJob;

public class JobManager {
    public static final int MAX_RUN_COUNT = 5;
    public static final int REACHED_RETRY_LIMIT = 1;
    public final Context context;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "jobqueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public JobManager(Context context) {
        this.context = context;
    }

    public void addJob(final BaseJob job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.context = context;
                job.onAdded();
            }
        });
        schedule(job, job.params.getDelayMs(), 1);
    }

    private void schedule(final BaseJob job, long delayMs, final int runCount) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                runJob(job, runCount);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void runJob(BaseJob job, int runCount) {
        try {
            job.run();
        } catch (Throwable throwable) {
            RetryConstraint retry = runCount < MAX_RUN_COUNT ? job.getRetryConstraint(throwable, runCount, MAX_RUN_COUNT) : null;
            if (retry != null && retry.shouldRetry()) {
                schedule(job, retry.getNewDelayInMs(), runCount + 1);
            } else {
                job.onCancel(REACHED_RETRY_LIMIT, throwable);
            }
        }
    }
}
