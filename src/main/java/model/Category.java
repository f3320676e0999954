/*
 * Holds a category's id, name and image strings, all set once by the constructor.
 */
package model;

/**
 * A song category.
 */
public class Category {

    private String id;
    private String name;
    private String image;

    public Category(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }
}
