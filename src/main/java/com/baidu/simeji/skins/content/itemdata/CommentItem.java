/*
 * Gson model of a custom skin's comments. The outer object holds the "list" array, and each
 * Comment maps one entry's user name, portrait, text and star by their JSON keys.
 */
package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The comments on a custom skin, as the server sends them.
 */
@NoProguard
public class CommentItem {

    @SerializedName("list")
    public List<Comment> list;

    @NoProguard
    public static class Comment {

        @SerializedName("user_name")
        public String userName;

        @SerializedName("user_portrait")
        public String userPortrait;

        @SerializedName("comment")
        public String comment;

        /**
         * The star value is kept as the text the server sent, not as a number.
         */
        @SerializedName("star")
        public String star;
    }
}
