/*
 * Holds one channel as id, name, image and link, set once in the constructor and never changed
 * here. Name, image and link are read back through getters.
 */
package com.bribetec.uplay.tvPackage;

/**
 * A TV channel of a country.
 */
public class TvPageData {
    private int id;
    private String name;
    private String image;
    private String link;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public TvPageData(int id, String name, String image, String link) {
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
