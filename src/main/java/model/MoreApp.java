/*
 * An AppItem subtype that adds nothing and passes all five strings unchanged to AppItem's
 * constructor.
 */
package model;

/**
 * An app the home screen advertises: an app list entry.
 */
public class MoreApp extends AppItem {

    public MoreApp(String id, String title, String url, String image, String thumb) {
        super(id, title, url, image, thumb);
    }
}
