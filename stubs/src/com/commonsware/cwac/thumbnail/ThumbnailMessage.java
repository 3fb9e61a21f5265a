// Stands in for CWAC's com.commonsware.cwac.thumbnail.ThumbnailMessage: the note a web image cache
// sends on its bus when the image of a URL is in.
package com.commonsware.cwac.thumbnail;

public class ThumbnailMessage {
    private final String url;

    public ThumbnailMessage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
