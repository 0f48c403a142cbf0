/*
 * Declares a final class with no fields or methods.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

public final class GifDataHelper {

}
