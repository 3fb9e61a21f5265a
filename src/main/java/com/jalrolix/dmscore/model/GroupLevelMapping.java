/*
 * Pairs a sale level id with a promotion level id through getters and setters. The ids are ints,
 * while GroupLevel uses a long groupLevelId, so a comparison between them widens these values.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * A sale level of a promotion and the promotion (reward) level it gives (GROUP_MAPPING).
 */
public class GroupLevelMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    private int saleLevelId;
    private int promoLevelId;

    public int getSaleLevelId() {
        return saleLevelId;
    }

    public void setSaleLevelId(int saleLevelId) {
        this.saleLevelId = saleLevelId;
    }

    public int getPromoLevelId() {
        return promoLevelId;
    }

    public void setPromoLevelId(int promoLevelId) {
        this.promoLevelId = promoLevelId;
    }
}
