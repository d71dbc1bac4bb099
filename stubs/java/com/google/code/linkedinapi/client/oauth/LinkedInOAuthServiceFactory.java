// Stand-in for linkedin-j's LinkedInOAuthServiceFactory: makes the LinkedIn sign-in service for an API key.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceFactory {

	private static final LinkedInOAuthServiceFactory instance = new LinkedInOAuthServiceFactory();

	public static LinkedInOAuthServiceFactory getInstance() {
		return instance;
	}

	public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret) {
		return new LinkedInOAuthService(consumerKey, consumerSecret);
	}
}
