// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served by any registry):
// a Service that runs onStartJob when started and stops itself when the job says it is done.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns true while the job goes on in the background, false when it is finished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true to run the job again later. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!onStartJob(new JobParameters())) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
