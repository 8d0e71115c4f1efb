package com.bribetec.uplay.radioPackage;

/**
 * A radio station. The player gets the list as Gson JSON and reads it back with org.json by the
 * keys id, name, image and link, so these field names must not change.
 */
public class RadioPageData {
    private int id;
    private String name;
    private String image;
    private String link;

    /**
     * Values are stored as given. Gson leaves a null field out of its JSON by default, so a null
     * link means the key is absent.
     */
    public RadioPageData(int id, String name, String image, String link) {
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
