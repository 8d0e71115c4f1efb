package com.bribetec.uplay.localPhotosPackage;

/**
 * A photo from the device's media library. The viewer reads a JSON list of these as PhotosData,
 * so the path is kept under the same field name, link.
 */
public class LocalPhotosData {
    private int id;
    private String name;
    /**
     * Renaming link breaks the viewer, which reads these as PhotosData and takes the path from
     * link.
     */
    private String link;

    public LocalPhotosData(int id, String name, String link) {
        this.id = id;
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
