// Stand-in for Firebase JobDispatcher's JobParameters: the job a JobService is asked to run.
package com.firebase.jobdispatcher;

/**
 * Declares none of the library's methods, such as getTag.
 */
public interface JobParameters {
}
