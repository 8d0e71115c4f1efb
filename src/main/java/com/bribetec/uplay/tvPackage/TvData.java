/*
 * Holds one TV-list entry as four values that are set once in the constructor and never changed
 * here. Name, country and image are read back through getters.
 */
package com.bribetec.uplay.tvPackage;

/**
 * A country in the TV list, with its image.
 */
public class TvData {
    private int id;
    private String name;
    private String country;
    private String image;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public TvData(int id, String name, String country, String image) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getImage() {
        return image;
    }
}
