/*
 * Read-only sale-event detail: its title and the URL of its promotion content.
 */
package com.weldarix.vshop.model;

/**
 * 特卖专场详情 (JSON stages.details).
 */
public class stagesdetalModel {
    private String title;
    private String promotion_content_url;

    public String getTitle() {
        return title;
    }

    public String getPromotion_content_url() {
        return promotion_content_url;
    }
}
