/*
 * Serializable wrapper whose nested config holds category, sub-category and brand ids, each as one
 * String.
 */
package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;

public class PromotionNewCusModel implements Serializable {

    public static class PromotionNewCusConfig implements Serializable {
        public String catIds;
        public String subCatIds;
        public String brandIds;
    }
}
