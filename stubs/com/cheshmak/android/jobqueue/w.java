// Stand-in for the job queue's job parameters (com.cheshmak.android.jobqueue.w, android-priority-jobqueue's
// Params): a() = requireNetwork, d = persistent, f = delay before the first run in ms.
// JobManager takes the network as present and keeps jobs in memory only, so only f is read.
package com.cheshmak.android.jobqueue;

public class w {
    public boolean d;
    public long f;

    public w(int priority) {
    }

    public w a() {
        return this;
    }
}
