package com.pritelor.chinsotalk.fcm;

import com.pritelor.chinsotalk.util.DLog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    private static final String DEBUG_TAG = "##MyFirebaseMessagingService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        DLog.d(DEBUG_TAG, "onStartJob");
        // return true if offloading work to the background thread, else false if all completed
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        DLog.d(DEBUG_TAG, "onStopJob");
        // return true to reschedule this job, else false
        return false;
    }
}
