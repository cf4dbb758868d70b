// Stand-in for the job queue's retry constraint (com.cheshmak.android.jobqueue.y, android-priority-jobqueue's
// RetryConstraint): a(runCount, initialBackOffMs) retries with an exponential back-off.
package com.cheshmak.android.jobqueue;

public class y {
    public final boolean retry;
    public final long delayMs;

    public y(boolean retry, long delayMs) {
        this.retry = retry;
        this.delayMs = delayMs;
    }

    public static y a(int runCount, long initialBackOffMs) {
        return new y(true, initialBackOffMs * (long) Math.pow(2, Math.max(0, runCount - 1)));
    }
}
