package unnamed;

import java.io.Serializable;

/**
 * One row of the attention_person table (AttentionAdHelper): a person the account follows.
 * Every field is text, as the table stores it.
 */
public class AttentionPerson implements Serializable {

    public String account;//关注者账号
    public String attentionAccount;//被关注者账号
    public String nickName;//昵称
    public String remarkName;//备注名
    public String source;//来源
    public String avatar;//头像
    public String companyInfo;//公司信息
    public String personTag;//个人标签
    public String mobile;//手机号码
    public String email;//邮箱
    public String zonelist;
    public String imgUrl;
    public String html5Url;
    public String softKey;//排序键
    public String isfocused;//0 被关注  1 非被关注
    public String enterid;
    public String groupid;
    public String empid;

    public AttentionPerson() {

    }
}
