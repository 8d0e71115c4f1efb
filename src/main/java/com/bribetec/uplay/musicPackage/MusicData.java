/*
 * Holds one online song's values, set once in the constructor and read through the getters.
 */
package com.bribetec.uplay.musicPackage;

/**
 * An online song from the server's list.
 */
public class MusicData {
    private int id;
    private String name;
    private String image;
    private String link;

    /**
     * Stores the four values as given, without checks; a null passes straight through to its
     * getter.
     */
    public MusicData(int id, String name, String image, String link) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
