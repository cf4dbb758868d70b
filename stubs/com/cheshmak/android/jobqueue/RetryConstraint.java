// Stand-in for the job queue's retry constraint (com.cheshmak.android.jobqueue.RetryConstraint,
// android-priority-jobqueue's RetryConstraint): createExponentialBackoff(runCount, initialBackOffMs) retries with
// an exponential back-off.
package com.cheshmak.android.jobqueue;

public class RetryConstraint {
    private final boolean retry;
    private final long newDelayInMs;

    public RetryConstraint(boolean retry, long newDelayInMs) {
        this.retry = retry;
        this.newDelayInMs = newDelayInMs;
    }

    public static RetryConstraint createExponentialBackoff(int runCount, long initialBackOffMs) {
        return new RetryConstraint(true, initialBackOffMs * (long) Math.pow(2, Math.max(0, runCount - 1)));
    }

    public boolean shouldRetry() {
        return retry;
    }

    public long getNewDelayInMs() {
        return newDelayInMs;
    }
}
