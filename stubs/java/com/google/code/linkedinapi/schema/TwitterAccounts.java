// Stand-in for linkedin-j's TwitterAccounts: a member's Twitter accounts.
package com.google.code.linkedinapi.schema;

import java.util.ArrayList;
import java.util.List;

public class TwitterAccounts {

	private final List<TwitterAccount> twitterAccountList = new ArrayList<TwitterAccount>();

	public List<TwitterAccount> getTwitterAccountList() {
		return twitterAccountList;
	}
}
