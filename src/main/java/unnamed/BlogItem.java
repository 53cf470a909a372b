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

	/** Friend-circle feed fields: the text, pictures, time (millis) and what was shared. */
	public String content;
	public ArrayList<AdvertiseImage> images;
	public String time;
	public String type;
	public String sourceType;
	public String sourceId;
	public String shareTitle;
	public String shareImage;
	public String shareSource;
	public String videoUrl;
	public String singer;
	public String commentNum;
	public String link;
	public String icon;
	public String shareContent;
	public String shareType;
	public String postType;
	public String tag;
	public String videos;
	public String songs;
	public String startTime;
	public String endTime;
	/** Phone number of the space the item belongs to. */
	public String ownerMobile;
	/** Set when the pictures of the item open the picture viewer. */
	public String picClickFlag;
	/** Handed to the profile screen opened from the author's name. */
	public String profileExtra;
	/** The text shown in place of content when set (e.g. with names resolved). */
	public String displayContent;
	/** Whether the list shows the whole text of the item. */
	public boolean expanded;
	/** The club the item was posted in, or null. */
	public Club club;

	/** A club (interest group) an item was posted in: id, name and page. */
	public static class Club implements Serializable
	{
		public String id;
		public String name;
		public String url;
	}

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
