package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowroomToolItem implements Serializable {
    public String code;
    public String name;
}
