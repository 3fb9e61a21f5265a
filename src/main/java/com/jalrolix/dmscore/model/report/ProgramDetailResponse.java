package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramDetailResponse implements Serializable {
    public int total;
    public ArrayList<?> items = new ArrayList<>();
}
