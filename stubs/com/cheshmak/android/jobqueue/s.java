// Stand-in for the job queue's obfuscated manager type (com.cheshmak.android.jobqueue.s): a(job) is
// JobManager.addJob(job).
package com.cheshmak.android.jobqueue;

import app.job.BaseJob;

public interface s {
    void a(BaseJob job);
}
