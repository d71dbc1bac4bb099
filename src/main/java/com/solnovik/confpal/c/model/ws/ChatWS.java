/*
 * Parses a chat reply string into one Group and a list of its GroupMember beans, each filled by
 * JSONUtil.setMethodsValue from the matching JSON object under "response". The raw string is
 * handed to WSBean first. Both fields start as null, and any parse exception is logged and leaves
 * them as far as parsing had got.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ChatWS";

    private List<GroupMember> memberList = null;

    private Group chatGroup = null;

    public ChatWS(String json) {
        super(json);

        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");

                if (respObj != null) {
                    // The group is built before the members are read, so a reply whose "members"
                    // array is missing or malformed still yields the group while the member list
                    // stays null.
                    JSONObject groupObj = respObj.getJSONObject("group");
                    if (groupObj != null) {
                        chatGroup = new Group();
                        JSONUtil.setMethodsValue(chatGroup, groupObj);
                    }

                    JSONArray memberArray = respObj.getJSONArray("members");
                    // Created only once "members" is found; an empty array gives an empty list,
                    // not null.
                    memberList = new ArrayList<GroupMember>();
                    // The list is already assigned, so a failure on one element leaves the members
                    // added before it.
                    for (int i = 0; i < memberArray.length(); i++) {
                        JSONObject sObj = memberArray.getJSONObject(i);
                        GroupMember bean = new GroupMember();
                        JSONUtil.setMethodsValue(bean, sObj);

                        memberList.add(bean);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "json exception: " + e.getMessage());
            }
        }
    }

    public Group getGroup() {
        return chatGroup;
    }

    public List<GroupMember> getGroupMembers() {
        return memberList;
    }
}
