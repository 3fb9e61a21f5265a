/*
 * Holds a page of image customers and display programs. totalSize is a String while total is an
 * int, and neither is derived from the lists.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageListData implements Serializable {
    public String totalSize;
    public ArrayList<ImageItem> items = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> programs = new ArrayList<>();
    public int total;
}
