package com.baidu.simeji.skins.content.model;

/**
 * The row at the end of a paged list that loads the next page.
 */
public class LoadMoreItem {
}
