/*
 * Holds one radio-list entry as four values that are set once in the constructor and never changed
 * here. Name, country and image are read back through getters.
 */
package com.bribetec.uplay.radioPackage;

/**
 * A country in the radio list, with its image.
 */
public class RadioData {
    private int id;
    private String name;
    private String country;
    private String image;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public RadioData(int id, String name, String country, String image) {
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
