// Stand-in for linkedin-j's LinkedInOAuthService: the LinkedIn sign-in (OAuth 1.0a) of a member who approves the app.
package com.google.code.linkedinapi.client.oauth;

import java.util.UUID;

public class LinkedInOAuthService {

	LinkedInOAuthService(String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerKey.length() == 0 || consumerSecret == null || consumerSecret.length() == 0)
			throw new IllegalArgumentException("consumer key and secret required");
	}

	/**
	 * Makes a random token and verifier locally and ignores callbackUrl, where the library asks
	 * LinkedIn for them.
	 */
	public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
		return new LinkedInRequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
		if (requestToken == null || !requestToken.verifier.equals(oauthVerifier))
			throw new IllegalStateException("oauth verifier does not match the request token");
		return new LinkedInAccessToken();
	}
}
