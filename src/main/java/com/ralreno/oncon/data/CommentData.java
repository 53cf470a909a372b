/*
 * Serializable comment record whose fields, all strings, carry ids, text, publish state, author,
 * like count, grade, creation date, discussion flags and score, so numeric values such as grade
 * and thumbTimes must be parsed before any arithmetic.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class CommentData implements Serializable {
    private static final long serialVersionUID = -9220057025142040497L;
    public String appid;
    public String id;
    public String title;
    public String content;
    //评论状态  0：未发布     1：已发布
    public String states;
    public String time;
    //评论人号码
    public String mobile;
    //评论人名字
    public String name;
    public String user_name;
    //点赞数
    public String thumbTimes;


    public String grade;//等级（1~5）

    public String create_date;//创建日期
    public String is_discussed;//是否已评论
    public String discuss_score;//评论打分
    public String isanonymous;//是否匿名评论 1是 0否
    public String score;
    public CommentData() {

    }

}
