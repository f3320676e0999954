/*
 * Holds an artist's id, name, image and thumb strings, all set once by the constructor and with no
 * accessors.
 */
package model;

/**
 * An artist as the API lists it.
 */
public class Artist {

    private String id;
    private String name;
    private String image;
    private String thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }
}
