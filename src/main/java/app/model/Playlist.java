/*
 * Read-only local playlist. The constructor keeps the given images list itself rather than a copy,
 * so later changes to that list show through getImages.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A local playlist with its four cover image entries.
 */
public class Playlist implements Serializable {
    private final String id;
    private final String name;
    /**
     * Each entry is an image URL or a number, and UiHelper.getCoverImage turns a number into a
     * placeholder.
     */
    private final ArrayList<String> images;

    public Playlist(String id, String name, ArrayList<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public ArrayList<String> getImages() { return images; }
}
