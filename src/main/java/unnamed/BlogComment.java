package unnamed;

import java.io.Serializable;

/**
 * A comment on a friend-circle item (BlogItem.comments). A reply is marked in replyId and names
 * the replied comment's author in replyMobile / toNickName. Serializable so that it is stored
 * inside its BlogItem.
 */
public class BlogComment implements Serializable
{
	public String id;
	public String type;
	public String content;
	public String source;
	public String userId;
	public String mobile;
	public String nickName;
	public String commentAvatar;
	public String commentTopicEntity;
	public String createTime;
	/** The time of the comment in milliseconds, as the lists format it. */
	public String time;
	public String resId;
	public String resUserId;
	public String resType;
	public String topicId;
	public String feedId;
	public String belongId;
	public String module;
	public String dynamicType;
	public String parentId;
	/** "1" for a reply to another comment (its author in replyMobile); empty or "0" for a plain comment. */
	public String replyId;
	public String replyMobile;
	public String toUserId;
	public String toMobile;
	public String toNickName;

	@Override
	public String toString()
	{
		return "Source_Comment [id=" + id + ", mobile=" + mobile + ", content=" + content + ", replyId=" + replyId
				+ ", replyMobile=" + replyMobile + ", feedId=" + feedId + ", createTime=" + createTime + "]";
	}
}
