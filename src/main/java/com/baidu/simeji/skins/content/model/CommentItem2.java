package com.baidu.simeji.skins.content.model;

/**
 * A comment row: author, avatar url, text and score.
 */
public class CommentItem2 {
    public String author;
    public String avatar;
    public String content;
    public String score;
}
