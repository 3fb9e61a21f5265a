package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicImageDto implements Serializable {
    public long id;
    public String code;
    public String name;
}
