/*
 * Holds an album screen's state in public fields: mode, visit type, two distance limits, a loaded
 * flag, the display programs in two separate lists (items and displayPrograms), photo albums by
 * type, by program and by user, the customer, and two separate SpinnerItem lists (programs and
 * spinnerItems). Nothing here fills or links them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumData implements Serializable {
    public int mode;
    public double maxDistance;
    public int visitType;
    public double allowedDistance;
    public String monthSeq;
    public boolean loaded;
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> items = new ArrayList<>();
    public ArrayList<PhotoAlbum> typeList = new ArrayList<>();
    public List<SpinnerItem> programs = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> displayPrograms = new ArrayList<>();
    public ArrayList<PhotoAlbum> programAlbums = new ArrayList<>();
    public com.jalrolix.dmscore.model.Customer customer;
    public ArrayList<PhotoAlbum> userAlbums = new ArrayList<>();
    public ArrayList<com.jalrolix.dmscore.model.report.SpinnerItem> spinnerItems = new ArrayList<>();

    /**
     * Each getter returns the held object itself, not a copy, so a caller adding to a returned
     * list changes this object.
     */
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> getItems() {
        return items;
    }

    public ArrayList<PhotoAlbum> getTypeList() {
        return typeList;
    }

    public List<SpinnerItem> getPrograms() {
        return programs;
    }

    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> getDisplayPrograms() {
        return displayPrograms;
    }

    public ArrayList<PhotoAlbum> getProgramAlbums() {
        return programAlbums;
    }

    public com.jalrolix.dmscore.model.Customer getCustomer() {
        return customer;
    }

    public ArrayList<PhotoAlbum> getUserAlbums() {
        return userAlbums;
    }

    public ArrayList<com.jalrolix.dmscore.model.report.SpinnerItem> getSpinnerItems() {
        return spinnerItems;
    }

    public void setCustomer(com.jalrolix.dmscore.model.Customer customer) {
        this.customer = customer;
    }

    /**
     * The setters replace the reference, so after this call programs may be any List, not only an
     * ArrayList; code must not cast it back.
     */
    public void setPrograms(List<SpinnerItem> programs) {
        this.programs = programs;
    }

    public void setDisplayPrograms(ArrayList<com.jalrolix.dmscore.model.DisplayProgram> displayPrograms) {
        this.displayPrograms = displayPrograms;
    }
}
