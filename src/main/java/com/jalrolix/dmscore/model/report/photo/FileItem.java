package com.jalrolix.dmscore.model.report.photo;

import java.io.Serializable;

public class FileItem implements Serializable {
    public boolean file;
    public String type;
}
