package com.baidu.simeji.skins.content.model;

/**
 * The row shown when a custom skin has no comments.
 */
public class CommentEmptyItem {
}
