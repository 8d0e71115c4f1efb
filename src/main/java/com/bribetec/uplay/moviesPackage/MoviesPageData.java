package com.bribetec.uplay.moviesPackage;

/**
 * A movie's details, parsed with Gson from the server's details JSON. The keys are details,
 * description, director and stars. A key that is missing keeps its empty default, because Gson
 * builds the object through the no-argument constructor and so runs the field initialisers.
 */
public class MoviesPageData {
    private String details = "";
    private String description = "";
    private String director = "";
    private String stars = "";

    /**
     * Needed by Gson: without a no-argument constructor it builds the object without running the
     * initialisers, and missing keys would be null.
     */
    public MoviesPageData() {
    }

    /**
     * Values are kept as given; a null passed here stays null.
     */
    public MoviesPageData(String details, String description, String director, String stars) {
        this.details = details;
        this.description = description;
        this.director = director;
        this.stars = stars;
    }

    public String getDetails() {
        return details;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public String getStars() {
        return stars;
    }
}
