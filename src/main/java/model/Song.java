/*
 * Holds one song's fifteen values, all passed to a single constructor with no setters, so they
 * keep their constructed values. The getters expose only some of them: the id, title, category,
 * artist, path, art uri, the description (under the name duration), the average rate, the views
 * and the downloads.
 */
package model;

/**
 * A song: an online one as the API lists it, or an audio file on the device, whose path and art
 * stand where an online song's url and cover do.
 */
public class Song {

    private String id;
    private String categoryId;
    private String category;
    private String artist;
    private String path;
    /**
     * The art and thumb uris are stored separately, but only artUri has a getter.
     */
    private String artUri;
    private String thumbUri;
    private String title;
    private String description;
    private String totalRate;
    /**
     * Rates, views and downloads are kept as the strings they were given, such as "4.5" and
     * "1500"; nothing here parses or checks them.
     */
    private String avgRate;
    private String views;
    private String downloads;
    private String lyrics;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean favourite;

    /**
     * Most parameters are Strings, so the compiler cannot catch a swapped pair such as title and
     * description; the order of the arguments must match this signature exactly.
     */
    public Song(String id, String categoryId, String category, String artist, String path, String artUri,
                String thumbUri, String title, String description, String totalRate, String avgRate,
                String views, String downloads, String lyrics, Boolean favourite) {
        this.id = id;
        this.categoryId = categoryId;
        this.category = category;
        this.artist = artist;
        this.path = path;
        this.artUri = artUri;
        this.thumbUri = thumbUri;
        this.title = title;
        this.description = description;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.views = views;
        this.downloads = downloads;
        this.lyrics = lyrics;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The mp3 url of an online song, the file path or content uri of a device one.
     */
    public String getPath() {
        return path;
    }

    public String getArtUri() {
        return artUri;
    }

    /**
     * The lists carry no length of their own: the row's duration line shows the description.
     */
    public String getDuration() {
        return description;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
