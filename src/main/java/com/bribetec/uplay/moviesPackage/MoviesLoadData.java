package com.bribetec.uplay.moviesPackage;

/**
 * A movie, collection or series from the server's list. For collections and series, link holds
 * the seasons JSON instead of a video address.
 */
public class MoviesLoadData {
    private int id;
    private String name;
    private String image;
    private String imageBack;
    private String trailer;
    /**
     * For collections and series this is the seasons JSON, so check which kind of entry it is
     * before playing it.
     */
    private String link;
    private String details;

    /**
     * Six String parameters in a row; a swapped pair still compiles, so keep the order name,
     * image, imageBack, trailer, link, details.
     */
    public MoviesLoadData(int id, String name, String image, String imageBack, String trailer, String link, String details) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageBack = imageBack;
        this.trailer = trailer;
        this.link = link;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageBack() {
        return imageBack;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getLink() {
        return link;
    }

    public String getDetails() {
        return details;
    }
}
