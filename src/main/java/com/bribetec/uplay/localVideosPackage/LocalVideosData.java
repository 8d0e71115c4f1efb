package com.bribetec.uplay.localVideosPackage;

/**
 * A video from the device's media library, with its duration and size already formatted as text.
 */
public class LocalVideosData {
    private int id;
    private String name;
    private String link;
    private String duration;
    /**
     * Duration and size are display text, so sorting by them needs parsing first.
     */
    private String size;

    /**
     * Four String parameters in a row: keep the order name, link, duration, size, since a swap
     * still compiles.
     */
    public LocalVideosData(int id, String name, String link, String duration, String size) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.duration = duration;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }
}
