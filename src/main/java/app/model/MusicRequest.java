/*
 * Mutable request that a song list fills in and hands to the catalogue loader. Type and value
 * choose what is fetched, page says which slice, and the same object can be sent again after only
 * the page changes. Serializable lets it travel in Intent or Bundle extras.
 */
package app.model;

import java.io.Serializable;

/**
 * What a song list asks the catalogue for: type (SEARCH_MUSIC, LIST_MUSIC, SORT, ALBUM, SINGER,
 * CATEGORY), page (1-based) and the filter value; id, name, image and artist describe the item
 * whose songs are shown.
 */
public class MusicRequest implements Serializable {
    private String type;
    private int page = 1;
    private String value;
    private String id;
    private String name;
    private String image;
    private String artist;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }

    @Override
    public String toString() {
        return type + " page=" + page + " value=" + value;
    }
}
