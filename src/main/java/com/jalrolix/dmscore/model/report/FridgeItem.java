package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FridgeItem implements Serializable {
    public long id;
    public String name;
    public int selected;
    public String quantity;
    public String savedQuantity;
    public boolean checked;

    public boolean isChecked() {
        return checked;
    }
}
