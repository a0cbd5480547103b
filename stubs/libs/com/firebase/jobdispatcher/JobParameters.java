// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served by any
// registry): the job handed to JobService.onStartJob/onStopJob; the app reads nothing from it.
package com.firebase.jobdispatcher;

public class JobParameters {
}
