package com.bribetec.uplay.moviesPackage;

/**
 * One part or episode of a collection or series; the id is its number in the season.
 */
public class MoviePartsData {
    private int id;
    private String name;
    private String link;

    public MoviePartsData(int id, String name, String link) {
        this.id = id;
        this.name = name;
        this.link = link;
    }

    /**
     * A number within its season, so the same id appears in every season.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
