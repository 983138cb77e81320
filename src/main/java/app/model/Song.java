/*
 * Song as Gson reads it from the catalogue JSON, plus fields the app sets itself for playlists,
 * downloads and favourites. Every setter returns this, so calls chain, as UiHelper.download does
 * when it swaps the cover fields for local paths just before recording a download. Serializable
 * lets a song, or a list of songs, go in Intent or Bundle extras.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A song as the catalogue sends it; playlistId, localPath, downloaded and favorite are local only.
 */
public class Song implements Serializable {
    /**
     * Keys that are snake_case in the JSON carry SerializedName; the other fields match their JSON
     * keys by name.
     */
    private String id;
    private String title;
    private String singer;
    private String album;
    @SerializedName("album_id")
    private String albumId;
    private String url;
    @SerializedName("singer_image")
    private String singerImage;
    @SerializedName("album_image")
    private String albumImage;
    private String image;
    private String thumbnail;
    /**
     * Duration, size, views and downloads arrive as text, so they must be parsed to numbers before
     * UiHelper.formatCount or formatSize can use them.
     */
    private String duration;
    private String size;
    private String views;
    private String downloads;
    private String description;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;

    /**
     * Set by the app, never by the JSON shown here; playlistId has only a setter.
     */
    private String playlistId;
    private String localPath;
    /**
     * Boxed Booleans: a setter can store null, and isDownloaded or isFavorite then return null,
     * which unboxing to a plain boolean rejects with a NullPointerException.
     */
    private Boolean downloaded = false;
    private Boolean favorite = false;

    public String getId() { return id; }
    public Song setId(String id) { this.id = id; return this; }

    public String getTitle() { return title; }
    public Song setTitle(String title) { this.title = title; return this; }

    public String getSinger() { return singer; }
    public Song setSinger(String singer) { this.singer = singer; return this; }

    public String getAlbum() { return album; }
    public Song setAlbum(String album) { this.album = album; return this; }

    public String getAlbumId() { return albumId; }
    public Song setAlbumId(String albumId) { this.albumId = albumId; return this; }

    public String getUrl() { return url; }
    public Song setUrl(String url) { this.url = url; return this; }

    public String getSingerImage() { return singerImage; }
    public Song setSingerImage(String singerImage) { this.singerImage = singerImage; return this; }

    public String getAlbumImage() { return albumImage; }
    public Song setAlbumImage(String albumImage) { this.albumImage = albumImage; return this; }

    public String getImage() { return image; }
    public Song setImage(String image) { this.image = image; return this; }

    public String getThumbnail() { return thumbnail; }
    public Song setThumbnail(String thumbnail) { this.thumbnail = thumbnail; return this; }

    public String getDuration() { return duration; }
    public Song setDuration(String duration) { this.duration = duration; return this; }

    public String getSize() { return size; }
    public Song setSize(String size) { this.size = size; return this; }

    public String getViews() { return views; }
    public Song setViews(String views) { this.views = views; return this; }

    public String getDownloads() { return downloads; }
    public Song setDownloads(String downloads) { this.downloads = downloads; return this; }

    public String getDescription() { return description; }
    public Song setDescription(String description) { this.description = description; return this; }

    public String getCategoryId() { return categoryId; }
    public Song setCategoryId(String categoryId) { this.categoryId = categoryId; return this; }

    public String getCategoryName() { return categoryName; }
    public Song setCategoryName(String categoryName) { this.categoryName = categoryName; return this; }

    // Shown when the category name is missing
    public String getCategoryFallback() { return categoryId; }

    public Song setPlaylistId(String playlistId) { this.playlistId = playlistId; return this; }

    /**
     * UiHelper.download sets this to the absolute path of the saved file, together with downloaded
     * set to true.
     */
    public String getLocalPath() { return localPath; }
    public Song setLocalPath(String localPath) { this.localPath = localPath; return this; }

    public Boolean isDownloaded() { return downloaded; }
    public Song setDownloaded(Boolean downloaded) { this.downloaded = downloaded; return this; }

    /**
     * BaseActivity takes favourite state from SongDatabaseHelper, not from this flag.
     */
    public Boolean isFavorite() { return favorite; }
    public Song setFavorite(Boolean favorite) { this.favorite = favorite; return this; }
}
