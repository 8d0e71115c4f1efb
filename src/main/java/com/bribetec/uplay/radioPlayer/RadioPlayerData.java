/*
 * Holds one station as id, name, image and link, the same four fields as RadioPageData. The values
 * are set once in the constructor and read back through getters.
 */
package com.bribetec.uplay.radioPlayer;

/**
 * A station in the radio player's list.
 */
public class RadioPlayerData {
    private int id;
    private String name;
    private String image;
    private String link;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public RadioPlayerData(int id, String name, String image, String link) {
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
