package com.ralreno.oncon.data;

/**
 * 无消息通知时接收的实体
 */
public class OffMsgNoticeData {
    /**
     * Holder for the no-message notice settings: "0" means no notice, "1" means notice.
     */
    public String sms_notify;//[无消息是否进行短信通知]: 0:无通知，1：通知
    public String email_notify;//[无消息是否进行邮件通知]: 0:无通知，1：通知
}
