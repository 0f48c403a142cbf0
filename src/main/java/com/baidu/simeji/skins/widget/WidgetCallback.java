/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.baidu.simeji.skins.widget;

public interface WidgetCallback {
}
