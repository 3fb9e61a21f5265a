package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowroomReviewData implements Serializable {
    public ShowroomToolItem toolItem;
    public ShowroomGoodsItem goodsItem;
}
