package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionNewCusModel implements Serializable {

    public static class PromotionNewCusConfig implements Serializable {
        public String catIds;
        public String subCatIds;
        public String brandIds;
    }
}
