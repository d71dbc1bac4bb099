package com.solnovik.confpal.c.firebase;

import java.util.Map;

/**
 * The id and data map of one received push message.
 */
public class NotificationData {

	private int messageId;
	private Map<String, String> messageData;

	public NotificationData(int messageId, Map<String, String> messageData) {
		this.messageId = messageId;
		this.messageData = messageData;
	}

	public int getMessageId() {
		return messageId;
	}

	public Map<String, String> getMessageData() {
		return messageData;
	}
}
