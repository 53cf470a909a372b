/*
 * Builds XML request messages for a conference-call service, posts each one to a single configured
 * URL through HttpConnectionDemo.getPostStr, and parses the XML reply with a DOM parser. Every
 * request carries the protocol version and a six-digit id taken from a shared counter. Most
 * requests identify the user by the username held in the AccountData singleton. Replies also
 * update shared state: AccountData receives the balance and limit, and the ConferenceDataType
 * passed in receives its numbers, member statuses and recording filename. Commands that need only
 * a status code go through simpleConferenceInterface, and every parser reads single values through
 * getXmlNodeTextContent.
 */
package com.ralreno.onconference.net;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.onconference.data.AccountData;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;
import com.ralreno.onconference.util.OnconIdUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpInterface {
	/**
	 * Every request in this class goes to this one endpoint, which is read once when the class is
	 * initialised.
	 */
	private static final String URL = unnamed.AppConfig2.conferencePluginUrl;
	
	/**
	 * Chooses what conferenceInvite sends as dialnum: the formatted id for CALLTYPE_ONCON, or the
	 * raw callee string for CALLTYPE_NUMBER.
	 */
	public static final int CALLTYPE_ONCON = 1;
	public static final int CALLTYPE_NUMBER = 2;

	/**
	 * NULL stands for every outcome a parser cannot map: an empty reply, a parse error, a missing
	 * result element or an unknown code. No method here returns REGISTRATED or
	 * REGISTRATION_MORE_THAN_LIMIT.
	 */
	public enum Result{
		NULL,
		SUCCESS,
		FAILED,
		LOGIN_AUTHENTICATION_FAILED,
		REGISTRATED,
		REGISTRATION_MORE_THAN_LIMIT
	}

	/**
	 * Sent as the version attribute of every message element.
	 */
	private static final String VERSION = "1.0.1";
	/**
	 * Sent as the from element by conferenceEnds, conferenceInvite and conferenceRecord.
	 */
	private static final String FROM_DEVICE = "2";

	/**
	 * Shared counter for message ids. It starts at 1 and only grows, by one for each request
	 * built.
	 */
	private static int _id = 1;

	/**
	 * Zero-pads the counter to at least six digits, so the first call gives 000001 and the twelfth
	 * gives 000012; values above 999999 keep all their digits. Because of the post-increment, each
	 * call returns a different id.
	 */
	private static String generateId(){
		return String.format("%06d", _id++);
	}

	//私有电话会议接口（M->E）：会议认证
	public static Result conferenceAuth(){
		// The auth request identifies the account only by the AccountData username.
		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_auth</type>"
				+ "<action>auth</action>"
				+ "<userid>" + AccountData.getInstance().getUsername() + "</userid>"
				+ "</message>");

		// An empty or null reply counts as no usable response and is reported as Result.NULL, not
		// FAILED.
		if(TextUtils.isEmpty(recv))
			return Result.NULL;

		InputStream is = new StringBufferInputStream(recv);

		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));
			
			// The first element with each name anywhere in the reply is used. If the balance or
			// limit element is missing, null is passed to its setter.
			result = getXmlNodeTextContent(document, "result");
			AccountData.getInstance().setBalance(getXmlNodeTextContent(document, "balance"));
			AccountData.getInstance().setLimit(getXmlNodeTextContent(document, "limit"));

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached after a successful parse and after any caught parse error, so the stream is
		// closed on both paths.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(result == null)
			return Result.NULL;
		// Only the codes 0 and 3 are mapped; a reply with result 1, for example, falls through to
		// Result.NULL.
		if(result.equals("0"))//通过认证
			return Result.SUCCESS;
		if(result.equals("3"))//未通过认证
			return Result.FAILED;

		return Result.NULL;
	}

	//私有电话会议接口（M->E）：会议查询
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static ConferenceDataType conferenceQuery(){

		// Asks for the conference the logged-in user currently holds. The reply is built into a
		// new ConferenceDataType rather than used to update an existing one.
		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_query</type>"
				+ "<action>query</action>"
				+ "<userid>" + AccountData.getInstance().getUsername() + "</userid>"
				+ "</message>");

		if(TextUtils.isEmpty(recv))
			return null;

		InputStream is = new StringBufferInputStream(recv);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(recv)));

			ConferenceDataType conference = new ConferenceDataType();
			{
				//创建会议主持人数据，设置会议状态为会议进行中
				String username = AccountData.getInstance().getUsername();
				// The host is always the current user: the username is passed as both the first
				// and third constructor arguments, with the fixed host label as the second. The
				// status is set to MEETING before any parsing, so every returned conference is
				// marked as in progress.
				conference.host = new ConferenceMemberDataType(username, "主持人", username);
				conference.status = ConferenceDataType.Status.MEETING;
			}

			{
				NodeList conferenceNodeList = document.getElementsByTagName("conference");

				// With no conference element the whole query returns null, the same as for an
				// empty reply or a parse error.
				if(conferenceNodeList.getLength() == 0)
					return null;//返回结果中没有conference节点，出错

				//只解析第一个conference节点
				Node conferenceNode = conferenceNodeList.item(0);

				{
					NamedNodeMap attrs = conferenceNode.getAttributes();
					// The id attribute fills confno and the num attribute fills confid. The other
					// requests send confid inside their confno element.
					conference.confno = attrs.getNamedItem("id").getTextContent();
					conference.confid = attrs.getNamedItem("num").getTextContent();
				}

				// Takes the first element child of the conference node as the member list,
				// skipping whitespace text nodes; the element's name is not checked.
				Node memberlistNode = conferenceNode.getFirstChild();
				while(memberlistNode != null && memberlistNode.getNodeType() != Node.ELEMENT_NODE)
					memberlistNode = memberlistNode.getNextSibling();
				
				// A conference with no child element is still returned, holding only the host.
				if(memberlistNode == null)
					return conference;//返回结果中没有memberlist节点，会议成员为空
				NodeList memberNodeList = memberlistNode.getChildNodes();
				if(memberNodeList == null)
					return conference;//返回结果中没有会议成员节点，会议成员为空

				// Only element children count as members; the text nodes between them are skipped.
				for(int i = 0; i < memberNodeList.getLength(); i++){
					Node memberNode = memberNodeList.item(i);
					if(memberNode.getNodeType() != Node.ELEMENT_NODE)
						continue;

					// The dialnum attribute holds the member's number. A leading 9 is dropped
					// unless the value is exactly four characters long, so 913800 becomes 13800
					// while 9001 is kept.
					String calltype = memberNode.getAttributes().getNamedItem("dialnum").getTextContent();
					if(calltype.length() != 4 && calltype.startsWith("9"))//去掉前缀9
						calltype = calltype.substring(1);
					// The member element's whole text is used as the display name.
					String username = memberNode.getTextContent();

					String onconid = OnconIdUtil.formatOnconIdWithCountryCode(calltype);
					
					// conferenceList later matches members against this formatted id, so both
					// methods must strip the prefix in the same way.
					ConferenceMemberDataType member = new ConferenceMemberDataType(onconid, username, calltype);
					conference.putMember(member);
				}
			}

			return conference;

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	//私有电话会议接口（M->A）：会议成员列表
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void conferenceList(ConferenceDataType conf){

		// Refreshes the member statuses of an existing conference in place. Nothing is returned,
		// so an empty reply or a parse failure leaves conf unchanged.
		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2a_conference_list</type>"
				+ "<action>list</action>"
				+ "<confno>" + conf.confid + "</confno>"
				+ "</message>");

		if(TextUtils.isEmpty(recv)){
			return;
		}

		InputStream is = new StringBufferInputStream(recv);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));

			// memberid and callee elements are paired by position: the i-th callee belongs to the
			// i-th memberid, so the reply must list them in the same order.
			NodeList idNodeList = document.getElementsByTagName("memberid");
			NodeList phoneNodeList = document.getElementsByTagName("callee");

			ArrayList<String> onconids = new ArrayList<String>();
			ArrayList<String> memberids = new ArrayList<String>();

			for(int i = 0; i < idNodeList.getLength(); i++){
				String mid = idNodeList.item(i).getTextContent().trim();
				String phone = phoneNodeList.item(i).getTextContent().trim();

				// Uses the same prefix rule as conferenceQuery: 913800 becomes 13800, and
				// four-character numbers are kept whole.
				if(phone.length() != 4){//4位号码不处理
					if(phone.startsWith("9"))//去掉前缀9
						phone = phone.substring(1);
				}

				// The formatting must match conferenceQuery and conferenceInvite, because members
				// are found by comparing these strings with member.onconid.
				String oncon = OnconIdUtil.formatOnconIdWithCountryCode(phone);

				onconids.add(oncon);
				memberids.add(mid);
			}

			Iterator<Map.Entry<String, ConferenceMemberDataType>> iterator = conf.getIteratorOfMemberData();
			while(iterator.hasNext()){
				Map.Entry<String, ConferenceMemberDataType> entry = iterator.next();
				ConferenceMemberDataType member = entry.getValue();

				// indexOf returns the first match, so a number listed twice takes the memberid of
				// its first occurrence.
				int index = onconids.indexOf(member.onconid);//在登记列表中查看该成员是否已经登记了memberid编号
				if(index == -1){
					//不在登记列表中且状态为通话中的成员，切换为挂断状态
					if(member.status == ConferenceMemberDataType.Status.INCALL)
						member.status = ConferenceMemberDataType.Status.HUNGUP;
				}else {
					// Any member that appears in the reply becomes INCALL whatever its earlier
					// status. It also receives the server's memberid, which conferenceKick takes
					// as its argument.
					member.status = ConferenceMemberDataType.Status.INCALL;
					member.memberid = memberids.get(index);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	//私有电话会议接口（M->E）：发起会议
	public static Result conferenceStart(ConferenceDataType conf){
		// A null conference is refused before any request is sent.
		if(conf == null)
			return Result.NULL;

		// Only the username is sent; the reply supplies the numbers that are written back into
		// conf.
		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_start</type>"
				+ "<action>start</action>"
				+ "<userid>" + AccountData.getInstance().getUsername() + "</userid>"
				+ "</message>");

		if(TextUtils.isEmpty(recv))
			return Result.NULL;

		InputStream is = new StringBufferInputStream(recv);
		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));

			result = getXmlNodeTextContent(document, "result");
			// confno and confid are overwritten even when the result is not success, and become
			// null if the reply lacks them.
			conf.confno = getXmlNodeTextContent(document, "confno");
			conf.confid = getXmlNodeTextContent(document, "confid");

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(result == null)
			return Result.NULL;
		// This reply uses 1 for success and 0 for failure, unlike conferenceAuth, where 0 means
		// success.
		if(result.equals("1"))
			return Result.SUCCESS;
		if(result.equals("0"))
			return Result.FAILED;
		return Result.NULL;
	}

	//私有电话会议接口（M->A）：结束会议
	public static Result conferenceEnds(ConferenceDataType conf){
		// Like the other control commands, this sends conf.confid under the confno key and returns
		// the status mapped by simpleConferenceInterface.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno",conf.confid);
		params.put("from", FROM_DEVICE);

		return simpleConferenceInterface("m2a_conference_ends", "ends", params);
	}

	//私有电话会议接口（M->A）：会议邀请
	public static Result conferenceInvite(ConferenceDataType conf, String callee){
		// Defaults to CALLTYPE_ONCON, so dialnum carries the formatted id.
		return conferenceInvite(conf, callee, CALLTYPE_ONCON);
	}
	
	//私有电话会议接口（M->A）：会议邀请
	public static Result conferenceInvite(ConferenceDataType conf, String callee, int calltype){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);

		// callee always carries the formatted id, while dialnum depends on calltype; any other
		// calltype value sends no dialnum element.
		String onconid = OnconIdUtil.formatOnconIdWithCountryCode(callee);
		params.put("callee", onconid);
		if(calltype == CALLTYPE_NUMBER)
			params.put("dialnum", callee);
		else if(calltype == CALLTYPE_ONCON)
			params.put("dialnum", onconid);
		
		// Checked after the parameters are built but before any request is made, so a conference
		// without a host sends nothing and returns NULL.
		if(conf.host == null)
			return Result.NULL;
		// The caller is the host's id, which conferenceQuery sets to the logged-in username.
		params.put("caller", conf.host.onconid);
		params.put("from", FROM_DEVICE);

		return simpleConferenceInterface("m2a_conference_invite", "invite", params);
	}

	//私有电话会议接口（M->A）：会议加锁
	public static Result conferenceLock(ConferenceDataType conf){
		// Sends only the conference number. Lock and unlock differ only in their type and action
		// strings.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno",conf.confid);
		return simpleConferenceInterface("m2a_conference_lock", "lock", params);
	}

	//私有电话会议接口（M->A）：会议解锁
	public static Result conferenceUnlock(ConferenceDataType conf){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		return simpleConferenceInterface("m2a_conference_unlock", "unlock", params);
	}

	//私有电话会议接口（M->E）：会议录音开始
	public static String conferenceRecord(ConferenceDataType conf){
		// Returns the recording filename from the reply. It returns null for a null conference, an
		// empty reply, a parse error or a missing filename element.
		if(conf == null)
			return null;

		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION +
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_record</type>"
				+ "<action>record</action>"
				+ "<confno>" + conf.confid + "</confno>"
				+ "<from>" + FROM_DEVICE + "</from>"
				+ "</message>");

		if(TextUtils.isEmpty(recv))
			return null;
		InputStream is = new StringBufferInputStream(recv);

		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));

			result = getXmlNodeTextContent(document, "filename");
			// Stored on conf so that conferenceNorecord can name the same file when stopping. A
			// missing element stores null, while a parse error leaves the earlier value in place.
			conf.recordFilename = result;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	//私有电话会议接口（M->A）：会议录音停止
	public static Result conferenceNorecord(ConferenceDataType conf){

		// If recordFilename is null, simpleConferenceInterface leaves out the filename element
		// instead of sending it empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		params.put("filename", conf.recordFilename);

		return simpleConferenceInterface("m2a_conference_norecord", "norecord", params);
	}

	//私有电话会议接口（M->A）：取消静音
	public static Result conferenceUnmute(ConferenceDataType conf, int memberid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		// The int memberid is sent as its decimal string; conferenceKick instead takes the string
		// form that conferenceList stores on members.
		params.put("memberid", memberid + "");
		return simpleConferenceInterface("m2a_conference_unmute", "unmute", params);
	}

	//私有电话会议接口（M->A）：静音
	public static Result conferenceMute(ConferenceDataType conf, int memberid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		params.put("memberid", memberid + "");
		return simpleConferenceInterface("m2a_conference_mute", "mute", params);
	}

	//私有电话会议接口（M->A）：踢出会议
	public static Result conferenceKick(ConferenceDataType conf, String memberid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		params.put("memberid", memberid);
		return simpleConferenceInterface("m2a_conference_kick", "kick", params);
	}

	//私有电话会议接口（M->A）：会议中聋人
	public static Result conferenceDeaf(ConferenceDataType conf, int memberid){
		// Deaf and undeaf have the same shape as mute and unmute; only the type and action strings
		// differ.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		params.put("memberid", memberid + "");
		return simpleConferenceInterface("m2a_conference_deaf", "deaf", params);
	}

	//私有电话会议接口（M->A）：取消会议中聋人
	public static Result conferenceUndeaf(ConferenceDataType conf, int memberid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("confno", conf.confid);
		params.put("memberid", memberid + "");
		return simpleConferenceInterface("m2a_conference_undeaf", "undeaf", params);
	}

	//历史会议查询
	public static void conferenceHisQuery(String startDate, String endDate){

		// startDate and endDate are inserted exactly as given; their format is not checked here.
		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_history</type>"
				+ "<action>history</action>"
				+ "<userid>" + AccountData.getInstance().getUsername() + "</userid>"
				+ "<starttime>" + startDate + "</starttime>"
				+ "<endtime>" + endDate + "</endtime>"
				+ "</message>");

		if(TextUtils.isEmpty(recv))
			return;

		InputStream is = new StringBufferInputStream(recv);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The reply is parsed only so that malformed XML is reported through printStackTrace.
			// Nothing is returned or stored.
			builder.parse(new InputSource(is));

			//结果不作解析
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	//余额查询
	public static String conferenceBalanceQuery(){

		String recv = HttpConnectionDemo.getPostStr(URL, "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>m2e_conference_balance</type>"
				+ "<action>balance</action>"
				+ "<userid>" + AccountData.getInstance().getUsername() + "</userid>"
				+ "</message>");

		// Stays null on an empty reply or a parse error. On success the same value is also stored
		// in AccountData.
		String balance = null;

		if(TextUtils.isEmpty(recv))
			return balance;
		
		InputStream is = new StringBufferInputStream(recv);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));
			
			balance = getXmlNodeTextContent(document, "balance");
			// Stored even when it is null because the balance element was missing.
			AccountData.getInstance().setBalance(balance);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return balance;
	}


	/**
	 * Builds a message from type, action and one element per map entry, posts it, and maps the
	 * reply code to a Result. The parameter elements appear in HashMap iteration order, not
	 * insertion order.
	 */
	private static Result simpleConferenceInterface(String type, String action, HashMap<String, String> params){

		String body = "<message version=\"" + VERSION + 
				"\"><id>" + generateId() + "</id>"
				+ "<type>" + type + "</type>"
				+ "<action>" + action + "</action>";

		if(params != null){
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();

				// Entries with a null or empty key, or a null value, are left out. An empty value
				// still produces an empty element, for example <filename></filename>.
				if(key != null && !key.equals("") && value != null)
					body += "<" + key + ">" + value + "</" + key + ">";
			}
		}
		body += "</message>";

		String recv = HttpConnectionDemo.getPostStr(URL, body);//send

		if(TextUtils.isEmpty(recv))
			return Result.NULL;

		InputStream is = new StringBufferInputStream(recv);
		String result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(is));

			// The status element takes priority. The result element decides only when status is
			// missing or blank, so a reply containing both uses status.
			result = getXmlNodeTextContent(document, "status");
			if(result == null || result.trim().length() == 0)
				result = getXmlNodeTextContent(document, "result");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(result == null)
			return Result.NULL;
		// Only 200 and 300 are mapped; any other code, such as 404, gives Result.NULL.
		if(result.equals("200"))//成功
			return Result.SUCCESS;
		if(result.equals("300"))//失败
			return Result.FAILED;

		return Result.NULL;
	}

	/**
	 * Searches the whole document by tag name, so an element with that name at any depth can
	 * match. Only the first match in document order is read, with surrounding whitespace trimmed.
	 * Returns null for a null document or when no element has that name.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static String getXmlNodeTextContent(Document document, String nodeName){
		
		if(document != null){
			NodeList nodeList = document.getElementsByTagName(nodeName);
			if(nodeList != null && nodeList.getLength() > 0){
				return nodeList.item(0).getTextContent().trim();
			}
		}
		
		return null;
	}
}
