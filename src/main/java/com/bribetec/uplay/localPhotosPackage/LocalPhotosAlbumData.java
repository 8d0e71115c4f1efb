package com.bribetec.uplay.localPhotosPackage;

/**
 * A photo album (bucket): its name, the path of one of its photos and its photo count as text.
 */
public class LocalPhotosAlbumData {
    private int id;
    private String name;
    private String image;
    /**
     * count is text, so it compares as a string: "10" sorts before "9".
     */
    private String count;

    /**
     * name, image and count are all Strings; a swapped pair still compiles.
     */
    public LocalPhotosAlbumData(int id, String name, String image, String count) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCount() {
        return count;
    }
}
