package com.bribetec.uplay.localMusicPackage;

/**
 * A playlist: its name and how many songs it holds. The list of playlists is stored as JSON with
 * Gson, so the field names are the stored keys.
 */
public class LocalMusicAlbumData {
    private int id;
    /**
     * Stored under the key "count"; setCount changes only this object, so the list has to be
     * written back for a new count to last.
     */
    private int count;
    private String name;

    public LocalMusicAlbumData(int id, int count, String name) {
        this.id = id;
        this.count = count;
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
