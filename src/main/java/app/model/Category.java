/*
 * Catalogue category read from JSON, with read-only id, name and image; Serializable, so it fits
 * in Intent or Bundle extras.
 */
package app.model;

import java.io.Serializable;

/**
 * A song category of the catalogue.
 */
public class Category implements Serializable {
    private String id;
    private String name;
    private String image;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
}
