/*
 * Holds an album's id, name and two image strings, all set by the constructor; readers get only
 * the name, the cover and an artist that has no setter.
 */
package model;

/**
 * An album as the API lists it.
 */
public class Album {

    private String id;
    private String name;
    private String image;
    private String thumb;
    /**
     * The album lists carry no artist, so this stays empty.
     */
    private String artist = "";

    public Album(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    /**
     * The cover is the full image string, not the thumb.
     */
    public String getCover() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
