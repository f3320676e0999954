/*
 * Holds an app entry's id, title, url and two image strings, all set once by the constructor and
 * with no accessors.
 */
package model;

/**
 * An app entry of the app list.
 */
public class AppItem {

    private String id;
    private String title;
    private String url;
    private String image;
    private String thumb;

    public AppItem(String id, String title, String url, String image, String thumb) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.image = image;
        this.thumb = thumb;
    }
}
