package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个视频会议：会议 id、推流地址前缀、全部成员与正在推流（有视频）的成员。
 */
public class ConfInfo implements Serializable {
    public String id;
    /** 推流地址前缀，后接用户名 */
    public String pushUrl;
    public List<LiveMember> members = new ArrayList<LiveMember>();
    public List<LiveMember> videoMembers = new ArrayList<LiveMember>();
}
