package unnamed;

import java.io.Serializable;

/**
 * 会议直播中的一名成员：手机号、姓名（及其检索用的拼音）与其视频流地址。
 */
public class LiveMember implements Serializable {
    public String mobile;
    public String name;
    /** 姓名拼音，小写，用于检索 */
    public String searchKey = "";
    /** 成员推流后的播放地址；未推流为空 */
    public String videoUrl;
}
