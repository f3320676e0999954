/*
 * Holds a genre's id, name and image strings from the constructor; only the name and the image
 * have getters.
 */
package model;

/**
 * A genre, shown as an artist tile.
 */
public class Genre {

    private String id;
    private String name;
    private String image;

    public Genre(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
