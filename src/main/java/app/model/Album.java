/*
 * Catalogue album that Gson builds from JSON by filling the private fields directly. There are no
 * setters, so a plain new Album() keeps every field null, and the JSON key singer lands in artist.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An album of the catalogue; also posted (empty) as the sticky player-change event.
 */
public class Album implements Serializable {
    private String id;
    private String name;
    private String image;
    @SerializedName("singer")
    private String artist;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getArtist() { return artist; }
}
