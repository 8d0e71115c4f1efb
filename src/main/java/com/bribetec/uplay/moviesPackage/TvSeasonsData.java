package com.bribetec.uplay.moviesPackage;

import java.util.List;

/**
 * One season of a collection or series, with its parts or episodes.
 */
public class TvSeasonsData {
    private int id;
    private String name;
    private List<MoviePartsData> moviePartsData;

    public TvSeasonsData(int id, String name, List<MoviePartsData> moviePartsData) {
        this.id = id;
        this.name = name;
        this.moviePartsData = moviePartsData;
    }

    public String getName() {
        return name;
    }

    /**
     * The held list itself, not a copy; changes to it change this season.
     */
    public List<MoviePartsData> getMoviePartsData() {
        return moviePartsData;
    }
}
