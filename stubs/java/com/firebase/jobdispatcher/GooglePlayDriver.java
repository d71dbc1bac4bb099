// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the device's job scheduler, keeping the jobs handed to it.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayDriver {

	final List<Job> jobs = new ArrayList<Job>();

	/**
	 * Ignores the context, which the library's driver keeps.
	 */
	public GooglePlayDriver(Context context) {
	}
}
