/*
 * A named category with its list of children entries, both readable and replaceable.
 */
package com.weldarix.vshop.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类 (JSON categories.lists[]): a name and its sub-items.
 */
public class CategoriesModel {
    private String name;
    /**
     * Starts as an empty list, so getChildren returns null only if setChildren was given null.
     */
    private List<children> children = new ArrayList<children>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<children> getChildren() {
        return children;
    }

    public void setChildren(List<children> children) {
        this.children = children;
    }
}
