// Stand-in for the job queue's job parameters (com.cheshmak.android.jobqueue.Params, android-priority-jobqueue's
// Params): requireNetwork() and persist() mark the job, delayInMs(ms) sets the delay before its first run.
// JobManager takes the network as present and keeps jobs in memory only, so only the delay is read.
package com.cheshmak.android.jobqueue;

public class Params {
    private boolean persistent;
    private long delayMs;

    public Params(int priority) {
    }

    public Params requireNetwork() {
        return this;
    }

    public Params persist() {
        persistent = true;
        return this;
    }

    public Params delayInMs(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    public long getDelayMs() {
        return delayMs;
    }
}
