package model;

/**
 * An app the home screen advertises.
 */
public class MoreApp {

    private String id;
    private String title;
    private String url;
    private String image;
    private String thumb;

    public MoreApp(String id, String title, String url, String image, String thumb) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.image = image;
        this.thumb = thumb;
    }
}
