package unnamed;

import com.ralreno.oncon.data.UI_ActivityLocationInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the objects can be stored and reloaded by SerializableFileStore; renaming or
 * retyping fields can break reading objects stored earlier.
 */
public class BlogItem implements Serializable
{
	public String id;
	public String userId;
	public String title;
	public String detail;
	public String viewCount;
	public String shareCount;
	public String shareUrl;

	public String resId;
	public String resType;
	public String replyCount;
	public String likeNum;
	public String operator;
	public String opTime;

	public String sourceTitle;
	public String subType;
	public String source;
	public String createTime;
	public String createTimeText;

	public boolean isTop;
	public String topicId;
	public String topicName;
	public String extraG;
	public String extraE;
	public String forwardId;

	public String nickName;
	public String avatar;
	public String mobile;

	public ArrayList<AdvertiseImage> photos;
	public ArrayList<BlogComment> comments;
	public ArrayList<BlogLike> likes;
	public SourceAttachment attachment;
	public String states;

	public String extraF;
	public String postId;
	public String cacheKey;
	public String ownerGroupName;
	public String ownerGroupId;

	public UI_ActivityLocationInfo location;
	public String placeName;

	/**
	 * states starts as "0", and extraF and extraG start empty rather than null.
	 */
	public BlogItem()
	{
		states = "0";
		extraF = "";
		extraG = "";
	}

	@Override
	public String toString()
	{
		// The createTime label prints createTimeText, not createTime.
		return "Source_Dynamic [id=" + id + ", resId=" + resId + ", resType=" + resType + ", title=" + title + ", userId=" + userId
				+ ", nickName=" + nickName + ", source=" + source + ", mobile=" + mobile + ", createTime=" + createTimeText + ", list_photo="
				+ photos + ", list_comment=" + comments + ", list_up=" + likes + ", detail=" + detail + ", likeNum=" + likeNum + ", cacheKey="
				+ cacheKey + ", sub_type=" + subType + ", post_id=" + postId + ", operator=" + operator + ", optime=" + opTime + ", states="
				+ states + "]";
	}

}
