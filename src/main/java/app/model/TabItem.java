/*
 * Dashboard tab whose id is kept as text and parsed on every getId call. An id that is not a
 * decimal integer makes getId throw NumberFormatException.
 */
package app.model;

/**
 * One dashboard tab: its id ("0" to "6") and title.
 */
public class TabItem {
    private final String id;
    private final String title;

    public TabItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() { return Integer.parseInt(id); }
    public String getTitle() { return title; }
}
