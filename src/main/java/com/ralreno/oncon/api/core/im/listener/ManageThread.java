/*
 * Drains a shared message list with short-lived worker threads. A supervisor loop checks the list
 * about once a second and starts a DealThread whenever messages wait and fewer than size workers
 * run. Each DealThread removes messages from the head, passes each to the dealer chosen by type
 * and times it, until it sees the list empty; it then removes itself from threads. The owning
 * MsgPacketListener fills the list and interrupts the supervisor to cut its sleep short. With size
 * 1 only one worker is registered at a time, so messages are dealt in list order.
 */
package com.ralreno.oncon.api.core.im.listener;

import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupChatMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.GroupMNGMsgDealer;
import com.ralreno.oncon.api.core.im.dealer.P2PChatMsgDealer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.packet.Message;

import unnamed.AppConfig2;
import unnamed.Logger;

public class ManageThread extends Thread {
	/**
	 * Shared by reference with the owning listener, which appends while workers remove from index
	 * 0. Callers pass a synchronized list.
	 */
	List<Message> messages;
	/**
	 * Checked by the supervisor once per pass, so a stop takes effect after the current sleep or
	 * at the next interrupt. Workers already running still drain the list.
	 */
	public boolean stopThread = false;
	/**
	 * Most workers allowed at once. It is 20 unless the creator sets it before start, as
	 * MsgPacketListener.process does.
	 */
	public int size = 20;
	/**
	 * Running workers. Each is added before it starts and removes itself on exit, and that removal
	 * is what frees a slot.
	 */
	List<Thread> threads = Collections
			.synchronizedList(new LinkedList<Thread>());
	/**
	 * Statistics shared by all workers: messages dealt, longest single dealing time in ms, and
	 * total dealing time in ms.
	 */
	private AtomicLong count = new AtomicLong(0);
	private AtomicLong max = new AtomicLong(0);
	private AtomicLong total = new AtomicLong(0);

	class DealThread extends Thread {
		public void run() {
			try {
				// Types are compared by ordinal.
				if (Type.p2p.ordinal() == type.ordinal()) {
					P2PChatMsgDealer dealer = new P2PChatMsgDealer();
					// A worker loops until it sees the list empty; messages added after that wait
					// for the next worker the supervisor starts.
					while (messages.size() > 0) {
						Message message = null;
						try {
							// With several workers, another one may empty the list between the
							// size check and this removal. The exception is then caught and the
							// loop checks the size again.
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e1) {
							continue;
						}
						// Null entries are skipped without being counted.
						if (message == null) {
							continue;
						}
						count.getAndAdd(1);
						long time = System.currentTimeMillis();
						dealer.handleP2PMessage(message);
						time = System.currentTimeMillis() - time;
						// Example: dealing times of 5, 12 and 3 ms leave count 3, max 12 and total
						// 20.
						if (time > max.get()) {
							max.set(time);
						}
						total.getAndAdd(time);
						Logger.debug(AppConfig2.logTag, "ManageThread Type:"
								+ type.ordinal() + ";count:" + count.get()
								+ ";max:" + max.get() + ";total:" + total.get());
					}
				} else if (Type.group.ordinal() == type.ordinal()) {
					GroupChatMsgDealer dealer = new GroupChatMsgDealer();
					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e1) {
							continue;
						}
						if (message == null) {
							continue;
						}
						count.getAndAdd(1);
						long time = System.currentTimeMillis();
						dealer.handleGroupMessage(message);
						time = System.currentTimeMillis() - time;
						if (time > max.get()) {
							max.set(time);
						}
						total.getAndAdd(time);
						Logger.debug(AppConfig2.logTag, "ManageThread Type:"
								+ type.ordinal() + ";count:" + count.get()
								+ ";max:" + max.get() + ";total:" + total.get());
					}
				} else if (Type.mng.ordinal() == type.ordinal()) {
					GroupMNGMsgDealer dealer = new GroupMNGMsgDealer();
					ExtMsgDealer extDealer = new ExtMsgDealer();
					GroupChatMsgDealer groupDealer = new GroupChatMsgDealer();
					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e1) {
							continue;
						}
						if (message == null) {
							continue;
						}
						count.getAndAdd(1);
						long time = System.currentTimeMillis();
						String body = message.getBody();
						// A null or empty body becomes an empty string, so the prefix checks below
						// never see null.
						body = TextUtils.isEmpty(body) ? "" : body.trim();
						// a group's texts come here too (GroupChatPacketListener), dealt in order with its notices
						if (message.getType() == Message.Type.groupchat) {
							groupDealer.handleGroupMessage(message);
						} else if (body.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
							dealer.handleGroupMNGMsg(message);
						} else if (body
								.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
							extDealer.handleMsg(message);
						}
						time = System.currentTimeMillis() - time;
						if (time > max.get()) {
							max.set(time);
						}
						total.getAndAdd(time);
						Logger.debug(AppConfig2.logTag, "ManageThread Type:"
								+ type.ordinal() + ";count:" + count.get()
								+ ";max:" + max.get() + ";total:" + total.get());
					}
				} else if (Type.groupsubject.ordinal() == type.ordinal()) {
					GroupMNGMsgDealer dealer = new GroupMNGMsgDealer();
					while (messages.size() > 0) {
						Message message = null;
						try {
							message = messages.remove(0);
						} catch (IndexOutOfBoundsException e1) {
							continue;
						}
						if (message == null) {
							continue;
						}
						count.getAndAdd(1);
						long time = System.currentTimeMillis();
						dealer.handleGroupSubjectMsg(message);
						time = System.currentTimeMillis() - time;
						if (time > max.get()) {
							max.set(time);
						}
						total.getAndAdd(time);
						Logger.debug(AppConfig2.logTag, "ManageThread Type:"
								+ type.ordinal() + ";count:" + count.get()
								+ ";max:" + max.get() + ";total:" + total.get());
					}
				}
			} catch (Throwable e) {
				// Any throwable, including one from a dealer, ends this worker. Messages still in
				// the list wait for the next worker.
				e.printStackTrace();
			} finally {
				try {
					// Runs on every exit, so a failed worker still frees its slot and the
					// supervisor can start another.
					threads.remove(this);
				} catch (Exception e2) {
				}
			}
		}
	}

	public enum Type {
		p2p, group, mng, ext, groupsubject
	}

	Type type;

	public ManageThread(List<Message> messages, Type type) {
		this.messages = messages;
		this.type = type;
	}

	@Override
	public void run() {
		// Every Throwable is caught on each pass, so only stopThread ends this loop.
		while (true) {
			try {
				if (stopThread) {
					break;
				}
				// Sleeps about one second when nothing waits or all slots are taken. An interrupt
				// from MsgPacketListener.process wakes it early to start a worker for new
				// messages.
				if (messages.size() == 0 || threads.size() >= size) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// woken up early when new messages arrive
					}
					continue;
				} else {
					// Reached only when a slot is free. The worker is added to threads before it
					// starts, so the next pass counts it at once.
					if (threads.size() < size) {
						DealThread t = new DealThread();
						threads.add(t);
						t.start();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
