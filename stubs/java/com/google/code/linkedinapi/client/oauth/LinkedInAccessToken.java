// Stand-in for linkedin-j's LinkedInAccessToken: the token a signed-in member's profile is read with.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInAccessToken {

	LinkedInAccessToken() {
	}
}
