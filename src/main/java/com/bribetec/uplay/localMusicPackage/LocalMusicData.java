package com.bribetec.uplay.localMusicPackage;

/**
 * A song from the device's media library. Playlists store lists of it as JSON with Gson, so the
 * field names are the stored keys.
 */
public class LocalMusicData {
    private int id;
    /**
     * Each field name is its JSON key: renaming one makes playlists saved before lose that value
     * when read back.
     */
    private String name;
    private String artist;
    private String album;
    /**
     * Duration and year are already text and are stored as such.
     */
    private String duration;
    private String year;
    private String image;
    private String link;

    /**
     * Seven String parameters in a row: a swapped pair still compiles, so keep the order name,
     * artist, album, duration, year, image, link.
     */
    public LocalMusicData(int id, String name, String artist, String album, String duration, String year, String image, String link) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.year = year;
        this.image = image;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDuration() {
        return duration;
    }

    public String getYear() {
        return year;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    /**
     * The only setter here, for changing the id before a song is stored.
     */
    public void setId(int id) {
        this.id = id;
    }
}
