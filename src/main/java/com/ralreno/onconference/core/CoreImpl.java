/*
 * Drives the conference actions against HttpInterface, each on its own new background Thread, so
 * every method returns at once: ending a conference, inviting or kicking one or all members, and
 * refreshing status. Member status fields on the shared ConferenceMemberDataType objects are
 * written from those threads, so readers first see CALLING or HUNGUP and the final state later.
 * The only completion signal is ConferenceStatusListener, which refreshConferenceStatus calls
 * after the list request returns. The other methods hand no result back to the caller.
 */
package com.ralreno.onconference.core;

import com.ralreno.onconference.data.ConferenceData;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;
import com.ralreno.onconference.net.HttpInterface;

import java.util.Iterator;

/**
 * 接口的具体实现
 * 1. 会议管理模块
 * 2. 成员管理模块
 */
public class CoreImpl {
	/**
	 * 监听查询会议状态的线程状态
	 */
	public interface ConferenceStatusListener {
		public void conferenceStatusUpdate();
	}
	
	/**
	 * 结束召开会议
	 */
	public static void stopConference(final ConferenceDataType conference) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The end request goes out first with the old conference. Then the shared
				// ConferenceData slot is replaced by an empty ConferenceDataType, and only after
				// that is the balance queried. Anyone still holding the old conference object
				// keeps it unchanged.
				HttpInterface.conferenceEnds(conference);
				ConferenceData.getInstance().clearConference();
				HttpInterface.conferenceBalanceQuery();
			}
		}).start();
	}

	/**
	 * 邀请一名成员
	 */
	public static void inviteMember(final ConferenceDataType conference,
			final ConferenceMemberDataType member, final boolean useSIP) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpInterface.Result result;
				// Set before any request, so the member shows as calling while the invite is in
				// flight.
				member.status = ConferenceMemberDataType.Status.CALLING;
				String number = member.number;
				number = number.replace("-", "");
				number = number.replace(" ", "");
				// The length test runs after dashes and spaces are removed but before any country
				// prefix is stripped. So "12-34" is sent as "1234" whatever useSIP is, while
				// "+861234" has 7 characters and takes the other branch.
				if (number.length() == 4) { // 2-4://number: spacial
					result = HttpInterface.conferenceInvite(conference, number);
				} else {
					// Example: "+86 123-4567-890" becomes "+861234567890" and then "1234567890";
					// with useSIP false it is sent as "91234567890".
					if (number.startsWith("+86")) { // 1-1://number:+86-
						number = number.substring(3);
					} else if (number.startsWith("0086")) { // 1-2://number:0086-
						number = number.substring(4);
					}

					if (useSIP) { // 2-1://number:
						result = HttpInterface.conferenceInvite(conference,
								number);
					} else { // 2-2://number:9+
						result = HttpInterface.conferenceInvite(conference,
								"9" + number);
					}
				}

				// Any result other than SUCCESS ends as HUNGUP.
				if (HttpInterface.Result.SUCCESS == result) {
					member.status = ConferenceMemberDataType.Status.INCALL;
				} else {
					member.status = ConferenceMemberDataType.Status.HUNGUP;
				}
			}
		}).start();
	}

	/**
	 * 邀请一组成员
	 */
	public static void inviteAllMember(ConferenceDataType conference) {
		// One invite thread is started per member and the loop does not wait for them. Any
		// exception while iterating, such as ConcurrentModificationException if the map changes
		// meanwhile, silently stops the remaining invites.
		try {
			Iterator<java.util.Map.Entry<String, ConferenceMemberDataType>> it = conference
					.getIteratorOfMemberData();
			while (it.hasNext()) {
				java.util.Map.Entry<String, ConferenceMemberDataType> entry = it
						.next();
				ConferenceMemberDataType memberDataType = entry.getValue();
				inviteMember(conference, memberDataType, conference.useSIP);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 剔除1名成员
	 */
	public static void kickMember(final ConferenceDataType conference,
			final ConferenceMemberDataType member) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The member is marked hung up before the request and stays so even if the
					// kick fails.
					member.status = ConferenceMemberDataType.Status.HUNGUP;
					HttpInterface.conferenceKick(conference, member.memberid);
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * 剔除一组成员
	 */
	public static void kickAllMember(final ConferenceDataType conference) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failing kick ends the loop: that member and earlier ones are already marked
				// HUNGUP, and later members are neither marked nor kicked.
				try {
					Iterator<java.util.Map.Entry<String, ConferenceMemberDataType>> it = conference
							.getIteratorOfMemberData();
					while (it.hasNext()) {
						java.util.Map.Entry<String, ConferenceMemberDataType> entry = it
								.next();
						ConferenceMemberDataType member = entry.getValue();
						member.status = ConferenceMemberDataType.Status.HUNGUP;
						HttpInterface
								.conferenceKick(conference, member.memberid);
					}
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * 刷新会议状态数据
	 */
	public static void refreshConferenceStatus(
			final ConferenceDataType conference,
			final ConferenceStatusListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpInterface.conferenceList(conference);
				// The listener runs on this worker thread after conferenceList returns, not on the
				// caller's thread.
				if (listener != null) {
					listener.conferenceStatusUpdate();
				}
			}
		}).start();
	}
}
