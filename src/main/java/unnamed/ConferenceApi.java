package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 即时会议的服务端接口：会议列表、剩余时长、建会、结束会议，以及成员的邀请、呼叫、静音和删除。
 * A meeting is a Group (id, name = subject, type = start time, description = seconds it has
 * run, items = members); a member is an Item (id = mobile, value = call state, code "000s" for
 * the member whose number is covered). Each call posts the common JSON envelope and answers a
 * Result whose ordinal 0 is success; the meetings in AppConfig are updated on success.
 */
public class ConferenceApi extends BaseApi {

	/** How a call ended: SUCCESS (ordinal 0), FAILURE (the server refused) or NETWORK_ERROR. */
	public enum Result {
		SUCCESS, FAILURE, NETWORK_ERROR
	}

	private static final String VERSION = "1.0";
	/** Base address of the conference requests; set from the server configuration ("common_https"). */
	public static String urlTemplate = OnconServiceClient.appCredentialUrl;

	private final Gson gson = new Gson();
	/** Result of the last call that failed. */
	private Result lastResult = Result.FAILURE;

	public ConferenceApi() {
		super(MyApplication.getInstance());
	}

	/** The minutes left to the account; shown as AppConfig.channel. */
	public Result loadSurplusTime(AppConfig config) {
		JSONObject reply = call("instant_meeting_surplus_time", config);
		if (reply == null) {
			return lastResult;
		}
		config.channel = reply.optString("surplus_time", "");
		return Result.SUCCESS;
	}

	/** Replaces AppConfig.groups by the account's meetings on the server. */
	public Result syncMeetings(AppConfig config) {
		JSONObject reply = call("instant_meeting_list", config);
		if (reply == null) {
			return lastResult;
		}
		List<Group> meetings = readMeetings(reply.optJSONArray("meetings"));
		synchronized (config.groups) {
			config.groups.clear();
			config.groups.addAll(meetings);
		}
		return Result.SUCCESS;
	}

	/** Starts a meeting with the subject and members (mobiles); the new meeting joins AppConfig.groups. */
	public Group createMeeting(String subject, List<String> mobiles, AppConfig config) {
		JSONObject reply = call("instant_meeting_create", config, "subject", subject, "members", new JSONArray(mobiles));
		if (reply == null || reply.optJSONObject("meeting") == null) {
			return null;
		}
		Group meeting = readMeeting(reply.optJSONObject("meeting"));
		config.groups.add(0, meeting);
		return meeting;
	}

	/** Ends the meeting; it leaves AppConfig.groups. */
	public Result closeMeeting(String confId, AppConfig config) {
		if (call("instant_meeting_close", config, "conf_id", confId) == null) {
			return lastResult;
		}
		Group meeting = config.findGroup(confId);
		if (meeting != null) {
			config.groups.remove(meeting);
		}
		return Result.SUCCESS;
	}

	/** Invites the members (already added to the meeting by the caller). */
	public Result addMembers(List<Item> members, Group meeting, AppConfig config) {
		return call("instant_meeting_add_members", config, "conf_id", meeting.id, "members", ids(members)) == null
				? lastResult : Result.SUCCESS;
	}

	/** Calls the members again, such as one who hung up. */
	public Result callMembers(List<Item> members, Group meeting, AppConfig config) {
		if (call("instant_meeting_call", config, "conf_id", meeting.id, "members", ids(members)) == null) {
			return lastResult;
		}
		for (Item member : members) {
			member.value = Item.STATE_INCALL;
		}
		return Result.SUCCESS;
	}

	/** Reads the meeting's members and running time from the server into the meeting. */
	public Result refreshStatus(Group meeting, AppConfig config) {
		JSONObject reply = call("instant_meeting_status", config, "conf_id", meeting.id);
		if (reply == null || reply.optJSONObject("meeting") == null) {
			return reply == null ? lastResult : Result.FAILURE;
		}
		Group fresh = readMeeting(reply.optJSONObject("meeting"));
		meeting.description = fresh.description;
		synchronized (meeting.items) {
			// members keep their objects, so screens holding one see its new state
			List<Item> merged = new ArrayList<Item>();
			for (Item item : fresh.items) {
				Item known = meeting.findItem(item.id);
				if (known != null) {
					known.value = item.value;
					known.code = item.code;
					merged.add(known);
				} else {
					merged.add(item);
				}
			}
			meeting.items.clear();
			meeting.items.addAll(merged);
		}
		return Result.SUCCESS;
	}

	public Result muteMember(Group meeting, Item member, AppConfig config) {
		return setMuted(meeting, member, true, config);
	}

	public Result unmuteMember(Group meeting, Item member, AppConfig config) {
		return setMuted(meeting, member, false, config);
	}

	private Result setMuted(Group meeting, Item member, boolean muted, AppConfig config) {
		if (call("instant_meeting_mute", config, "conf_id", meeting.id, "member", member.id,
				"mute", muted ? "1" : "0") == null) {
			return lastResult;
		}
		member.value = muted ? Item.STATE_MUTED : Item.STATE_INCALL;
		return Result.SUCCESS;
	}

	/** Hangs the member up and takes them out of the meeting. */
	public Result deleteMember(Group meeting, Item member, AppConfig config) {
		if (call("instant_meeting_delete_member", config, "conf_id", meeting.id, "member", member.id) == null) {
			return lastResult;
		}
		meeting.items.remove(member);
		return Result.SUCCESS;
	}

	// ------------------------------------------------------------------ plumbing

	/** Posts the request; the reply object on status "0", else null with lastResult set. */
	private JSONObject call(String type, AppConfig config, Object... keyValues) {
		JSONObject request = newAuthRequest(VERSION, type);
		putQuietly(request, "mobile", config.appKey);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			putQuietly(request, (String) keyValues[i], keyValues[i + 1]);
		}
		String response = request(buildUrl(urlTemplate, type, VERSION), request.toString());
		if (TextUtils.isEmpty(response)) {
			lastResult = Result.NETWORK_ERROR;
			return null;
		}
		ServiceResult result = parseResult(response);
		if (!"0".equals(result.getCode()) || !(result.getJsonResult() instanceof JSONObject)) {
			lastResult = Result.FAILURE;
			return null;
		}
		return (JSONObject) result.getJsonResult();
	}

	private static JSONArray ids(List<Item> members) {
		JSONArray array = new JSONArray();
		for (Item member : members) {
			array.put(member.id);
		}
		return array;
	}

	private List<Group> readMeetings(JSONArray array) {
		List<Group> meetings = new ArrayList<Group>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				meetings.add(readMeeting(json));
			}
		}
		return meetings;
	}

	/** {id, name, description, type, items:[{id, value, code}]} */
	private Group readMeeting(JSONObject json) {
		Group meeting = gson.fromJson(json.toString(), Group.class);
		List<Item> items = meeting.items == null ? new ArrayList<Item>() : meeting.items;
		meeting.items = Collections.synchronizedList(new ArrayList<Item>(items));
		return meeting;
	}
}
