/*
 * Holds one layout name as an item of the layout picker list.
 */
package com.baidu.simeji.kdblayout;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class LayoutWrapper {
    public String layout;

    public LayoutWrapper(String layout) {
        this.layout = layout;
    }
}
