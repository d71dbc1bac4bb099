/*
 * Holds the key-value data of a received message and returns it as given through getMessageData.
 */
package com.solnovik.confpal.c.firebase;

import java.util.Map;

/**
 * The data map of one received push message.
 */
public class NotificationData {

	private Map<String, String> messageData;

	public NotificationData(int messageId, Map<String, String> messageData) {
		this.messageData = messageData;
	}

	public Map<String, String> getMessageData() {
		return messageData;
	}
}
