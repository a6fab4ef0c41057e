package com.weldarix.vshop.model;

/**
 * 子分类, brand or effect: {id, name}.
 */
public class children {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
