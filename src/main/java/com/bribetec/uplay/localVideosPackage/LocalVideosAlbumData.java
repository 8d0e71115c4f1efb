package com.bribetec.uplay.localVideosPackage;

/**
 * A video album (bucket): its name, the path of one of its videos and its video count as text.
 */
public class LocalVideosAlbumData {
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
    public LocalVideosAlbumData(int id, String name, String image, String count) {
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
