package com.bribetec.uplay.localMusicPackage;

/**
 * A folder, album or artist of the music library, with the album art of one of its songs.
 */
public class LibraryData {
    private int id;
    private String name;
    private String image;

    /**
     * Values are kept as given, with no check for null or an empty image.
     */
    public LibraryData(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
