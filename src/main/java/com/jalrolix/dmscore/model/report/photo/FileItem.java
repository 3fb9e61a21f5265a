package com.jalrolix.dmscore.model.report.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileItem implements Serializable {
    public boolean file;
    public String type;
}
