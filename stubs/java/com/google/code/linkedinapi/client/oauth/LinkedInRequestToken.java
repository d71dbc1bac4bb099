// Stand-in for linkedin-j's LinkedInRequestToken; its authorization page approves at once and goes to the callback.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

	final String callbackUrl;
	final String token;
	final String verifier;

	LinkedInRequestToken(String callbackUrl, String token, String verifier) {
		this.callbackUrl = callbackUrl;
		this.token = token;
		this.verifier = verifier;
	}

	public String getAuthorizationUrl() {
		return callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
	}
}
