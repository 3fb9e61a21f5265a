package com.jalrolix.dmscore.model.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopOverview implements Serializable {
}
