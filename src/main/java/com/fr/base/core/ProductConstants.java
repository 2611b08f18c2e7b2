/*
 * Holds the product's display name and website as constants; the private constructor blocks
 * instantiation.
 */
package com.fr.base.core;

/**
 * 产品的名称和网址, 显示在页面上.
 */
public class ProductConstants {
    private ProductConstants() {
    }

    /**
     * 产品名称
     */
    public static final String PRODUCT_NAME = "Report Server";

    /**
     * 产品网址
     */
    public static final String WEBSITE_URL = "http://localhost/";
}
