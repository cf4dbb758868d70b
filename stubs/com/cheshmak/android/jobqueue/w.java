// Stand-in for the job queue's job parameters (com.cheshmak.android.jobqueue.w, android-priority-jobqueue's
// Params): priority, a() = requireNetwork, d = persistent, f = delay before the first run in ms.
// JobManager takes the network as present and keeps jobs in memory only.
package com.cheshmak.android.jobqueue;

public class w {
    public final int priority;
    public boolean requiresNetwork;
    public boolean d;
    public long f;

    public w(int priority) {
        this.priority = priority;
    }

    public w a() {
        requiresNetwork = true;
        return this;
    }
}
