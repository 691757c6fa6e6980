package com.melvolor.filedownload;

/**
 * A file to download: its URL and the local path it is saved to.
 */
public class FileDownloadModel {
    /**
     * Both fields stay null until set; nothing here checks that they are filled.
     */
    private String imageUrl;
    private String imageLocalPath;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }
}
