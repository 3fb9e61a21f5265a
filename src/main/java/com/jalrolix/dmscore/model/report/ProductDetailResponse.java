/*
 * Holds a product's detail text, introduction and media list, exposed through getters over public
 * fields.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.jalrolix.dmscore.model.PhotoUploadRequest;

public class ProductDetailResponse implements Serializable {
    public String content;
    /**
     * Starts empty, so getMediaList is non-null unless a caller assigns null.
     */
    public List<PhotoUploadRequest> mediaList = new ArrayList<>();
    public String introduction;

    public String getContent() {
        return content;
    }

    public List<PhotoUploadRequest> getMediaList() {
        return mediaList;
    }

    public String getIntroduction() {
        return introduction;
    }
}
