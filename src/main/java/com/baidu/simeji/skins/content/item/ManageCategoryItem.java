package com.baidu.simeji.skins.content.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of "my skins" with its title and its skins; a manageable group can be edited.
 */
public class ManageCategoryItem {
    public String title;
    public final List<Object> children = new ArrayList<Object>();
    public boolean editable;
    public boolean manageable;
    public boolean editing;
    public boolean selected;
}
