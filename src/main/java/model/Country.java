/*
 * Holds a country's id, name and image strings, all set once by the constructor, with no
 * accessors.
 */
package model;

/**
 * A country with its thumbnail.
 */
public class Country {

    private String id;
    private String name;
    private String image;

    public Country(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }
}
