// Stand-in for linkedin-j's LinkedInApiClientFactory: makes API clients for an API key.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

public class LinkedInApiClientFactory {

	public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerKey.length() == 0 || consumerSecret == null || consumerSecret.length() == 0)
			throw new IllegalArgumentException("consumer key and secret required");
		return new LinkedInApiClientFactory();
	}

	/**
	 * The token is not kept, so every client reads the same profile; the library's client signs
	 * its requests with it.
	 */
	public LinkedInApiClient createLinkedInApiClient(LinkedInAccessToken accessToken) {
		if (accessToken == null)
			throw new IllegalArgumentException("access token required");
		return new LinkedInApiClient();
	}
}
