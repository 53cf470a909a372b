/*
 * Serializable wrapper bundling a list of CommentData with discussion flags and an enterprise
 * code.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentsData implements Serializable {

    private static final long serialVersionUID = -9220057025142040497L;
    public String is_discussed;//是否已评论
    public String discuss_score;//评论打分
    /**
     * The constructor does not create this list, so it stays null until assigned.
     */
    public ArrayList<CommentData> commentDatas;
    public String enter_code;


    public CommentsData() {

    }

}
