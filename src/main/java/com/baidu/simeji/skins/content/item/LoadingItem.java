package com.baidu.simeji.skins.content.item;

/**
 * The row shown at the end of a list while its next page loads.
 */
public class LoadingItem {
}
