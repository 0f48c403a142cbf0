/*
 * Listener type with no methods, held weakly by GifFileCheckTask.
 */
package com.baidu.alredor.inputview.convenient.gif;

public interface GifLoadListener {
}
