package com.baidu.simeji.skins.content.item;

/**
 * The header row of "my skins".
 */
public class SkinHeader {
}
