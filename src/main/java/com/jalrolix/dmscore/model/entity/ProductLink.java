package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductLink implements Serializable {
    public String productId;
}
