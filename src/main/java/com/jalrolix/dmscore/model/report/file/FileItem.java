/*
 * Two constructors cover the two kinds of file: one takes a local File and derives the names and
 * extension, the other takes a url with the name and extension given.
 */
package com.jalrolix.dmscore.model.report.file;

import java.io.File;
import java.io.Serializable;

/**
 * A file in the file chooser or in an attachment list: a local file, or a server file by its
 * url. type is 1 for a file and 2 for a folder in the chooser.
 */
public class FileItem implements Serializable {
    public File file;
    public String url;
    public String remoteUrl;
    public String name;
    public String fileName;
    public String displayName;
    public String extension;
    public String fileId;
    public int type;
    public boolean checked;

    public FileItem(File file, int type) {
        this.file = file;
        this.type = type;
        // file must not be null, because getName is called on it at once.
        this.name = file.getName();
        this.fileName = file.getName();
        // The extension is the text after the last dot: report.v2.pdf gives pdf, a name without a
        // dot gives an empty string, and .nomedia gives nomedia.
        int dot = name.lastIndexOf('.');
        this.extension = dot >= 0 ? name.substring(dot + 1) : "";
    }

    public FileItem(String url, String name, String extension, int type) {
        // remoteUrl, displayName and fileId stay null with both constructors; callers set them as
        // needed.
        this.url = url;
        this.name = name;
        this.fileName = name;
        this.extension = extension;
        this.type = type;
    }
}
