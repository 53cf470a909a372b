/*
 * Holds a process-wide list of greeting templates, built once from a JSON array kept in a constant
 * string. Each template has a title, body text and image file name. The single instance is made on
 * the first getInstance call, and its constructor parses the JSON into FestivalMessage objects.
 * Callers then read entries by position through getCount and getMessage, as both dialog adapters
 * do. No method here changes the list after loading.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalMessages {

	/**
	 * Filled only by loadMessages; positions in this list are the row positions the dialog lists
	 * show and report back.
	 */
	private ArrayList<FestivalMessage> messages;
	/**
	 * JSON array of seven objects, each with title, text and imgName string keys; imgName is a
	 * file name that SmsMaterialDialog opens under the mms/ asset folder.
	 */
	private final String defaultJson = "[{\"title\":\"\u5143\u65e6\u5feb\u4e50\",\"text\":\"\u5c0a\u656c\u7684\u5ba2\u6237\u60a8\u597d\uff0c\u4ee5\u5065\u5eb7\u4e3a\u5706\u5fc3\uff0c\u4ee5\u5feb\u4e50\u4e3a\u534a\u5f84\uff0c\u9001\u4f60\u4e00\u4e2a\u5e78\u798f\u7684\u5706\u86cb\u3002\u795d\u60a8\u65b0\u5e74\u597d~\",\"imgName\":\"new_year_day.png\"},{\"title\":\"\u65b0\u6625\u4f73\u8282\",\"text\":\"\u6625\u8282\u5230\uff0c\u5409\u7965\u8bdd\u5fc5\u987b\u5230\uff1b\u77ed\u4fe1\u5e26\u7740\u95ee\u5019\u5230\uff0c\u5fc3\u4e2d\u795d\u798f\u4e5f\u9001\u5230\u3002\u795d\uff1a\u65b0\u5e74\u65b0\u6c14\u8c61\uff0c\u4e8b\u4e1a\u6b65\u6b65\u9ad8\uff0c\u8d22\u795e\u798f\u795e\u5bf9\u4f60\u7b11\uff0c\u751f\u6d3b\u987a\u5229\u5904\u5904\u597d\uff01\",\"imgName\":\"spring_festival.png\"},{\"title\":\"\u5143\u5bb5\u95f9\u82b1\u706f\",\"text\":\"\u7528\u771f\u5fc3\u5305\u88f9\u6c64\u5706\uff0c\u7528\u5feb\u4e50\u4f5c\u4e3a\u8c03\u6599\uff0c\u7528\u771f\u8bda\u7684\u795d\u798f\u4f5c\u4e3a\u7089\u706b\uff0c\u716e\u4e00\u7897\u6c64\u5706\u9001\u5230 \u4f60\u7684\u5634\u8fb9\u3002\u613f\u4f60\u5143\u5bb5\u8282\u4e50\u5f00\u6000\uff0c\u751f\u6d3b\u4e8b\u4e1a\u5706\u5706\u6ee1\u6ee1\uff01\",\"imgName\":\"lantern_festival.png\"},{\"title\":\"\u4e94\u4e00\u56fd\u9645\u52b3\u52a8\u8282\",\"text\":\"\u4e94\u4e00\u8282\uff0c\u9001\u4f60\u70b9\u5bf9\u70b9\u795d\u798f\uff1a\u5de5\u4f5c\u5230\u70b9\uff0c\u4f11\u606f\u591a\u4e00\u70b9\uff1b\u5e73\u5b89\u9a7b\u70b9\uff0c\u5065\u5eb7\u591a\u4e00\u70b9\uff1a\u90c1\u95f7\u665a\u70b9\uff0c\u7b11\u5bb9\u591a\u4e00\u70b9\uff1b\u5e78\u798f\u7ec8\u70b9\uff0c\u5feb\u4e50\u591a\u4e00\u70b9\uff01\",\"imgName\":\"may_day.png\"},{\"title\":\"\u7aef\u5348\u8282\",\"text\":\"\u795d\u798f\u201c\u7cbd\u201d\u52a8\u5458\uff0c\u613f\u4f60\u7b11\u5f00\u989c\u3002\u85aa\u6c34\u201c\u7cbd\u201d\u662f\u4e0a\u6da8\uff0c\u5e72\u6d3b\u201c\u7cbd\u201d\u662f\u4e0d\u5fd9\uff0c\u524d\u9014 \u201c\u7cbd\u201d\u662f\u8f89\u714c\uff0c\u7231\u60c5\u201c\u7cbd\u201d\u662f\u5982\u7cd6\uff0c\u8eab\u4f53\u201c\u7cbd\u201d\u662f\u5065\u5eb7\uff01\",\"imgName\":\"dragon_boat_festival.png\"},{\"title\":\"\u4e2d\u79cb\u8282 \",\"text\":\"\u4e2d\u79cb\u8282\u81f3\uff0c\u4e3a\u4f60\u9001\u4e0a\u4e00\u8f6e\u591a\u529f\u80fd\u5706\u6708\uff0c\u52a9\u4f60\u628a\u70e6\u607c\u7a7f\u201c\u6708\u201d\uff0c\u8ba9\u5fc3\u60c5\u559c\u201c\u6708\u201d\uff0c\u548c\u5e78\u798f\u4e00\u8d77\u541f\u98ce\u5f04\u201c\u6708\u201d\uff01\u795d\u541b\u9616\u5bb6\u5b89\u5eb7\uff01\",\"imgName\":\"moon_festival.png\"},{\"title\":\"\u56fd\u5e86\u8282\",\"text\":\"\u4e3e\u56fd\u6b22\u5e86\u9f50\u6b22\u7545\uff0c\u5feb\u4e50\u795d\u613f\u5171\u5206\u4eab\uff01\u4e00\u613f\u751f\u6d3b\u5904\u5904\u597d\uff0c\u4e8c\u613f\u611f\u60c5\u65f6\u65f6\u987a\uff0c\u4e09\u613f\u4e8b\u4e1a\u6b65\u6b65\u9ad8\uff0c\u613f\u4f60\u5408\u5bb6\u56e2\u5706\u4eba\u5e38\u7b11\u3002\",\"imgName\":\"national_day.png\"}]";
	private static FestivalMessages instance;

	/**
	 * Creates the instance on the first call, which parses the JSON; every later call returns that
	 * same object.
	 */
	public static FestivalMessages getInstance() {
		if (instance == null) {
			instance = new FestivalMessages();
		}
		return instance;
	}

	private FestivalMessages() {
		messages = new ArrayList<FestivalMessage>();
		loadMessages();
	}
	
	/**
	 * Parses defaultJson in array order, one FestivalMessage per element, so list index equals
	 * array index.
	 */
	private void loadMessages() {
		// Skips parsing when entries are already present, so a second call adds no duplicates; the
		// constructor passes an empty list, so the first call always parses.
		if (messages != null && messages.size() > 0) {
			return;
		}
		messages = new ArrayList<FestivalMessage>();
		// A malformed element or a missing key makes getJSONObject or getString throw
		// JSONException; parsing stops there, entries added before it stay, and the error is only
		// printed.
		try {
			JSONArray array = new JSONArray(defaultJson);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				FestivalMessage festivalMessage = new FestivalMessage();
				festivalMessage.title = jsonObject.getString("title");
				festivalMessage.text = jsonObject.getString("text");
				festivalMessage.imgName = jsonObject.getString("imgName");
				messages.add(festivalMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The index must be in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException; for
	 * example, index 7 fails with the seven default entries.
	 */
	public FestivalMessage getMessage(int index) {
		return messages.get(index);
	}
	
	/**
	 * Reports 0 for a null list, though the constructor always sets one.
	 */
	public int getCount() {
		if (messages == null) {
			return 0;
		}
		return messages.size();
	}

}
