package com.bribetec.uplay.photosPackage;

/**
 * An online photo: full is the download address, link the one shown in the viewer and small the
 * thumbnail. The viewer also reads a JSON list of LocalPhotosData as this class, so the shown
 * address is kept under the field name link, and full stays null for local photos.
 */
public class PhotosData {
    private int id;
    /**
     * Null for local photos, so check it before offering a download.
     */
    private String full;
    private String link;
    private String small;
    private String userName;
    private String userUnsplashName;

    /**
     * Five String parameters in a row: keep the order full, link, small, userName,
     * userUnsplashName, since a swap still compiles.
     */
    public PhotosData(int id, String full, String link, String small, String userName,
                      String userUnsplashName) {
        this.id = id;
        this.full = full;
        this.link = link;
        this.small = small;
        this.userName = userName;
        this.userUnsplashName = userUnsplashName;
    }

    public String getFull() {
        return full;
    }

    public String getLink() {
        return link;
    }

    public String getSmall() {
        return small;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserUnsplashName() {
        return userUnsplashName;
    }
}
