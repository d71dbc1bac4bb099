// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: accepts topic subscriptions.
package com.google.firebase.messaging;

public class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	/**
	 * Does nothing; the library subscribes the device to the topic.
	 */
	public void subscribeToTopic(String topic) {
	}
}
