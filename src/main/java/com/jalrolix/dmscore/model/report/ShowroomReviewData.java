/*
 * Pairs one showroom tool item with one goods item; both start null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ShowroomReviewData implements Serializable {
    public ShowroomToolItem toolItem;
    public ShowroomGoodsItem goodsItem;
}
