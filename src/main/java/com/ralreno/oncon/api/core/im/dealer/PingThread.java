/*
 * Runs a keep-alive loop for the IM connection until willStop is set or a conflict ends it. Each
 * round reads the screen, foreground and network state and reports status 1 when no usable network
 * exists. Otherwise it reports status 0 and pings the server. When the network state changes, a
 * pong is overdue, or the link is down, it calls reLogin instead. The decisions rely on timestamps
 * shared with MsgPacketListener and IQPacketListener, and on the previous round's state kept in
 * the isLast fields. Most rounds end in a one-minute sleep.
 */
package com.ralreno.oncon.api.core.im.dealer;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.listener.IQPacketListener;
import com.ralreno.oncon.api.core.im.listener.MsgPacketListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.util.TaskUtil;

import org.jivesoftware.smackx.ping.packet.Ping;

import unnamed.DeviceInfo;
import unnamed.Logger;

public class PingThread extends Thread
{
	/** 上一次手机网络状态 true在线 */
	private boolean isLastMobileOn = false;
	/** 上一次WiFi状态 true在线 */
	private boolean isLastWifiOn = false;
	/** 上一次手机idle状态 true空闲 */
	private boolean isLastPhoneIdle = false;
	/** 上一次屏幕展开状态 true展开 */
	private boolean isLastScreenOn = false;
	/** 上一次栈顶Activity状态 true属于IM */
	private boolean isLastTopActivity = false;
	/** 发送ping，开始计时 */
	private long startPingTime;

	private Context mContext;

	/**
	 * The flag is read only at the top of the loop, so a stop takes effect after the current sleep
	 * ends. Interrupting the thread cuts that sleep short, because InterruptedException is caught
	 * and the loop continues.
	 */
	private boolean willStop = false;

	public boolean isWillStop() {
		return willStop;
	}

	public void setWillStop(boolean willStop) {
		this.willStop = willStop;
	}

	public PingThread()
	{
		mContext = OnconIMCore.getInstance().getContext();
	}

	@Override
	public void run()
	{
		// One Ping instance is reused for every send.
		Ping ping = new Ping();
		while (!willStop)
		{
			try
			{
				// 屏幕是否展开
				boolean isScreenOn = DeviceInfo.isScreenOn(mContext);
				// 当前栈顶的activity是否属于IM
				boolean isTopActivity = TaskUtil.isTopActivity(mContext,
						mContext.getPackageName());

				// 判断各种状态
				boolean isMobileOn = ConnectionManager.getInstance().isMobileOn();
				boolean isWifiOn = ConnectionManager.getInstance().isWifiOn();
				boolean isPhoneIdle = ConnectionManager.getInstance().isPhoneIdle();

				if (isScreenOn && isTopActivity)
				{
					// Using the app in the foreground with the screen on clears the conflict flag.
					// While that flag is set, the reconnect branches below end the thread.
					ConnectionManager.getInstance().setConflict(false);
				}

				// Example: WiFi is off and mobile data is on, but the phone is not idle. This
				// yields status 1 and a one-minute wait, with no ping.
				if (!isWifiOn && !(isPhoneIdle && isMobileOn))
				{
					Logger.debug(
							Constants.LOG_TAG,
							"PingThread.2.System.currentTimeMillis():"
									+ System.currentTimeMillis()
									+ ",lastRecvMsgTime:"
									+ MsgPacketListener.lastRecvMsgTime
									+ ",startPingTime:" + startPingTime
									+ ",receivePingTime:"
									+ IQPacketListener.receivePingTime
									+ ",isLastMobileOn:" + isLastMobileOn
									+ ",isMobileOn:" + isMobileOn
									+ ",isLastPhoneIdle:"
									+ isLastPhoneIdle + ",isPhoneIdle:"
									+ isPhoneIdle + ",isLastWifiOn:"
									+ isLastWifiOn + ",isWifiOn:"
									+ isWifiOn);
					ConnectionManager.getInstance().notifyStatusChanged(1);
					try
					{
						Thread.sleep(1000 * 60);
					}
					catch (InterruptedException e)
					{
						Logger.error(Constants.LOG_TAG, "ping wakeup1");
					}
					catch (Exception e)
					{
					}
				}
				else
				{
				Logger.debug(
						Constants.LOG_TAG,
						"PingThread.System.currentTimeMillis():"
								+ System.currentTimeMillis()
								+ ",lastRecvMsgTime:"
								+ MsgPacketListener.lastRecvMsgTime
								+ ",startPingTime:" + startPingTime
								+ ",receivePingTime:"
								+ IQPacketListener.receivePingTime
								+ ",isLastMobileOn:" + isLastMobileOn
								+ ",isMobileOn:" + isMobileOn
								+ ",isLastPhoneIdle:" + isLastPhoneIdle
								+ ",isPhoneIdle:" + isPhoneIdle
								+ ",isLastWifiOn:" + isLastWifiOn
								+ ",isWifiOn:" + isWifiOn);
				if (ConnectionManager.getInstance().isConnected())
				{
					ConnectionManager.getInstance().notifyStatusChanged(0);
					// Zero means no ping has been sent since the thread started, so the first
					// connected round sends one.
					if (startPingTime == 0)
					{
						ConnectionManager.getInstance().sendPacket(ping);
						startPingTime = System.currentTimeMillis();
						Logger.debug(Constants.LOG_TAG, "PingThread.startPingTime1:"
								+ startPingTime);
						try
						{
							Thread.sleep(1000 * 60);
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup2");
						}
						catch (Exception e)
						{
						}
					}
					else if (isLastPhoneIdle != isPhoneIdle
							|| isLastMobileOn != isMobileOn
							|| isLastWifiOn != isWifiOn)
					{
						// On conflict the thread waits a minute, then leaves the loop without
						// logging in again. The break also skips the state snapshot.
						if (ConnectionManager.getInstance().isConflict())
						{
							//更换用户登录
							Logger.debug(Constants.LOG_TAG,
									"PingThread.conflict");
							try
							{
								Thread.sleep(1000 * 60);
							}
							catch (InterruptedException e)
							{
								Logger.error(Constants.LOG_TAG, "ping wakeup11");
							}
							catch (Exception e)
							{
							}
							break;
						}

						Logger.debug(Constants.LOG_TAG, "PingThread.reLogin3");
						ConnectionManager.getInstance().reLogin();

						try
						{
							Thread.sleep(ConnectionManager.getInstance()
									.timeDelay());
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup12");
						}
						catch (Exception e)
						{
						}
					}
					else if (System.currentTimeMillis()
							- MsgPacketListener.lastRecvMsgTime <= 1000 * 60)
					{
						try
						{
							Thread.sleep(1000 * 60);
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup3");
						}
						catch (Exception e)
						{
						}
					}
					else if (System.currentTimeMillis() - startPingTime >= 1000 * 20
							&& (IQPacketListener.receivePingTime == 0 || IQPacketListener.receivePingTime < startPingTime))
					{
						if (ConnectionManager.getInstance().isConflict())
						{
							//更换用户登录
							try
							{
								Thread.sleep(1000 * 60);
							}
							catch (InterruptedException e)
							{
								Logger.error(Constants.LOG_TAG, "ping wakeup4");
							}
							catch (Exception e)
							{
							}
							break;
						}
						Logger.debug(Constants.LOG_TAG, "PingThread.reLogin1");
						ConnectionManager.getInstance().reLogin();

						try
						{
							Thread.sleep(ConnectionManager.getInstance()
									.timeDelay());
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup5");
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						// A ping is sent as soon as the screen turns on while the app is on top.
						// This only fires on the off-to-on change seen against the previous round.
						if (!isLastScreenOn && isScreenOn && isTopActivity)
						{
							ConnectionManager.getInstance().sendPacket(ping);
							startPingTime = System.currentTimeMillis();
							Logger.debug(Constants.LOG_TAG,
									"PingThread.startPingTime3:"
											+ startPingTime);
						}
						else if (!isLastTopActivity && isTopActivity)
						{
							ConnectionManager.getInstance().sendPacket(ping);
							startPingTime = System.currentTimeMillis();
							Logger.debug(Constants.LOG_TAG,
									"PingThread.startPingTime4:"
											+ startPingTime);
						}
						else if (isScreenOn
								&& isTopActivity
								&& System.currentTimeMillis() - startPingTime >= 1000 * 60 * 5)
						{
							ConnectionManager.getInstance().sendPacket(ping);
							startPingTime = System.currentTimeMillis();
							Logger.debug(Constants.LOG_TAG,
									"PingThread.startPingTime5:"
											+ startPingTime);
						}
						else if ((!isScreenOn || !isTopActivity)
								&& System.currentTimeMillis() - startPingTime >= 1000 * 60 * 5)
						{
							ConnectionManager.getInstance().sendPacket(ping);
							startPingTime = System.currentTimeMillis();
							Logger.debug(Constants.LOG_TAG,
									"PingThread.startPingTime6:"
											+ startPingTime);
						}

						try
						{
							Thread.sleep(1000 * 60);
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup6");
						}
						catch (Exception e)
						{
						}
					}
				}
				else
				{
					// While disconnected, a connection status of 2 only waits a minute. Any other
					// status leads to the conflict check and reLogin.
					if (2 == ConnectionManager.getInstance()
							.getConnectionStatus())
					{
						try
						{
							Thread.sleep(1000 * 60);
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup10");
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						if (ConnectionManager.getInstance().isConflict())
						{
							//更换用户登录
							Logger.debug(Constants.LOG_TAG,
									"PingThread.conflict");
							try
							{
								Thread.sleep(1000 * 60);
							}
							catch (InterruptedException e)
							{
								Logger.error(Constants.LOG_TAG, "ping wakeup8");
							}
							catch (Exception e)
							{
							}
							break;
						}

						Logger.debug(Constants.LOG_TAG, "PingThread.reLogin2");
						ConnectionManager.getInstance().reLogin();

						try
						{
							// timeDelay from ConnectionManager sets how long to wait after a login
							// attempt before the next round.
							Thread.sleep(ConnectionManager.getInstance()
									.timeDelay());
						}
						catch (InterruptedException e)
						{
							Logger.error(Constants.LOG_TAG, "ping wakeup9");
						}
						catch (Exception e)
						{
						}
					}
				}
				}
				// 记录本次状态
				isLastMobileOn = isMobileOn;
				// This snapshot drives the change test and the screen and foreground transitions
				// in the next round. A round that throws skips it, as well as its sleep.
				isLastWifiOn = isWifiOn;
				isLastScreenOn = isScreenOn;
				isLastTopActivity = isTopActivity;
				isLastPhoneIdle = isPhoneIdle;
			}
			catch (Exception e)
			{
				// Any exception ends only the current round. The loop then starts the next round
				// at once.
				Logger.exception(Constants.LOG_TAG, e.getMessage(), e);
			}
		}
	}
}
