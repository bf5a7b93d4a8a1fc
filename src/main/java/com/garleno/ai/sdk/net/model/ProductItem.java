/*
 * Groups what parse builds from one answer: the type's configuration and its ads. The list is
 * stored as given, so the caller's reference, and any changes made through it, are shared.
 */
package com.garleno.ai.sdk.net.model;

import java.util.List;

/**
 * A server answer for one ad type: its configuration and its ads in server order.
 */
public class ProductItem<T extends AdItem> {
    private final ConfigurationItem configuration;
    private final List<T> productList;

    public ProductItem(ConfigurationItem configuration, List<T> productList) {
        this.configuration = configuration;
        this.productList = productList;
    }

    public ConfigurationItem getConfiguration() {
        return configuration;
    }

    public List<T> getProductList() {
        return productList;
    }
}
