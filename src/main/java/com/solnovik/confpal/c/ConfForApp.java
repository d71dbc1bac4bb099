/*
 * Fixed settings for this build: the server key, the display name, the application id, a version
 * string, and static switches that hide tabs.
 */
package com.solnovik.confpal.c;

/**
 * Settings of this build of the app: its key on the server, its display name and tab switches.
 */
public class ConfForApp {
	// Key name on the server (wsapp.do?name=), also the preferences file, push topic and data path
	public static final String APP_KEYNAME = "incubatoredu";
	public static final String APP_CONF_NAME = "Incubator Edu";
	// Resource package, the application id
	public static final String packageName = "com.solnovik.confpal.incubatoredu";
	public static String svnVersion = "1";

	// Hide tabs for this build, whatever the server config says
	public static boolean hideExhibitsTab = false;
	public static boolean hideAttendeeTab = false;
	public static boolean hideMyTab = false;
}
