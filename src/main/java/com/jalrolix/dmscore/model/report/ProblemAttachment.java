/*
 * Keeps the local file under two fields, filePath and path, and the server copy by its id and URL,
 * all as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * A file attached to a problem: the local file and its copy on the server.
 */
public class ProblemAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    public String displayName;
    public String fileId;
    public String filePath;
    public String path;
    public String remoteUrl;
}
