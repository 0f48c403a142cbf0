package com.baidu.simeji.common.multitype;

import java.util.ArrayList;

/**
 * An ArrayList that store objects.
 */
public final class ItemList extends ArrayList<Object> {
}
