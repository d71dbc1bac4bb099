// Stand-in for linkedin-j's LinkedInRequestToken; its authorization page (LinkedIn's, in a web view) names the verifier its approval sends to the callback.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

	final String token;
	final String verifier;

	LinkedInRequestToken(String token, String verifier) {
		this.token = token;
		this.verifier = verifier;
	}

	/**
	 * Carries the verifier itself; the library's URL has only the token.
	 */
	public String getAuthorizationUrl() {
		return "https://www.linkedin.com/uas/oauth/authorize?oauth_token=" + token + "&oauth_verifier=" + verifier;
	}
}
