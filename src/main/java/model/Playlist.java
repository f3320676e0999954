/*
 * The two constructors fill different fields: the four-string form sets image and thumb and leaves
 * images null, while the list form sets images and leaves image and thumb null, so a reader must
 * know which kind it holds.
 */
package model;

import java.util.ArrayList;

/**
 * A playlist: one the API lists (id, name, image, thumb) or one kept on the device, whose images
 * are the covers of its songs.
 */
public class Playlist {

    private String id;
    private String name;
    private String image;
    private String thumb;
    private ArrayList<String> images;

    public Playlist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public Playlist(String id, String name, ArrayList<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * This is null for a playlist built with the four-string constructor; otherwise it is the list
     * that was passed in, not a copy, so later changes to that list show here.
     */
    public ArrayList<String> getImages() {
        return images;
    }
}
