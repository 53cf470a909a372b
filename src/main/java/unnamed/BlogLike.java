package unnamed;

import java.io.Serializable;

/**
 * Serializable so that it can be stored inside a BlogItem's likes list.
 */
public class BlogLike implements Serializable
{
	public String upId;
	public String userId;
	public String feedId;
	public String nickname;
	public String createTime;
	public String phone;
	/** The liker's phone number, as the friend-circle screens compare it. */
	public String mobile;

	@Override
	public String toString()
	{
		return "Source_Up [id=" + upId + ", userId=" + userId + ", feedId=" + feedId + ", nickname=" + nickname + ", createTime=" + createTime
				+ ", phone=" + phone + "]";
	}
}
