// Stand-in for linkedin-j's LinkedInApiUrls: the request token URL the app extends with its scope.
package com.google.code.linkedinapi.client.constant;

public class LinkedInApiUrls {

	public static String LINKED_IN_OAUTH_REQUEST_TOKEN_URL = "https://api.linkedin.com/uas/oauth/requestToken";
}
