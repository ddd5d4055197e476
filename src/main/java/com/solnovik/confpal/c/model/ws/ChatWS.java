/*
 * Reads a chat reply holding response.group and a response.members array, building a Group and a
 * list of GroupMember objects in array order. Parse failures are logged with the exception message
 * and never thrown. A reply that is not JSON is dropped without any log and leaves both getters
 * null.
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
	
	public ChatWS(String strRet) {
		super(strRet);
		
		JSONObject jsonObj = JSONUtil.getJSONObject(strRet);
		
		if (jsonObj != null) {
		
			JSONObject responseJson = null;	
			
			try {
				responseJson = jsonObj.getJSONObject("response");
				if (responseJson != null) {
					JSONObject groupJson = responseJson.getJSONObject("group");
					if (groupJson != null) {
						chatGroup = new Group();
						JSONUtil.setMethodsValue(chatGroup, groupJson);
					}
					// The group is set before the members are read, so a missing "members" array
					// leaves getGroup non-null while getGroupMembers stays null. An empty array
					// yields an empty list.
					JSONArray membersJson = responseJson.getJSONArray("members");
					memberList = new ArrayList<GroupMember>();
					for (int i = 0; i < membersJson.length(); ++i) {
						JSONObject jsonObjectC = membersJson.getJSONObject(i);
						GroupMember member = new GroupMember();
				
						JSONUtil.setMethodsValue(member, jsonObjectC);
				
						memberList.add(member);
					}
				}
				
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "json exception: " + e.getMessage());
			}
		}
	}

	public List<GroupMember> getGroupMembers() {
		return memberList;
	}

	public Group getGroup() {
		return chatGroup;
	}
}
