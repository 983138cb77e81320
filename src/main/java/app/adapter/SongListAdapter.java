/*
 * Shows a list of songs in a RecyclerView, where a null entry is drawn as a loading row instead of
 * a song row. The adapter keeps two lists: songs is what is on screen and can be replaced by the
 * filter, and allSongs is the full list that clicks and filtering are measured against. Each song
 * row has a popup menu that opens album or singer details, adds to or removes from a playlist,
 * downloads or deletes a file, or shares the song. Removals change both lists when a filter is
 * active. The source string changes behaviour: "playlist" turns adding into removing, and
 * "downloads" loads cover images from local files.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.MusicRequest;
import app.model.Song;

import com.dornelia.khmersong.R;
import com.dornelia.khmersong.SongDetailActivity;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter {

    private Context context;
    private final ItemClickListener listener;
    /**
     * songs is the list bound to rows, and allSongs is the unfiltered list; songs and allSongs are
     * the same object until a non-empty filter is published.
     */
    private List<Song> songs, allSongs;
    private UiHelper fileHelper;
    private SongDatabaseHelper dbHelper;
    private SongFilter filter;
    /**
     * Expected values include "playlist" and "downloads"; any other value gets the default
     * add-to-playlist menu and treats images as URLs.
     */
    private String source;

    /**
     * Both lists are given the caller's list reference, so removals made here also change the
     * caller's list.
     */
    public SongListAdapter(Context context, ItemClickListener listener, List<Song> items, String source) {
        this.context = context;
        this.songs = items;
        this.allSongs = items;
        this.source = source;
        this.listener = listener;
        fileHelper = new UiHelper(context);
        dbHelper = new SongDatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, so a row's id changes when rows before it are removed or
        // the list is filtered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets type 0, which onCreateViewHolder turns into a progress row; any
        // non-null song gets type 1.
        return songs.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_song_item, parent, false);
            vh = new SongViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress rows need no binding, so only song rows are filled in.
        if (holder instanceof SongViewHolder) {
            final Song song = songs.get(position);
            final SongViewHolder userViewHolder = (SongViewHolder) holder;

            // Views, downloads and size are stored as strings and parsed to double before
            // formatting, so a non-numeric value makes parseDouble throw during binding.
            userViewHolder.viewsText.setText(fileHelper.formatCount(Double.parseDouble(song.getViews())));
            userViewHolder.downloadText.setText(fileHelper.formatCount(Double.parseDouble(song.getDownloads())));
            userViewHolder.nameText.setText(songs.get(position).getTitle());
            userViewHolder.durationText.setText(songs.get(position).getDuration());
            userViewHolder.sizeText.setText(fileHelper.formatSize(Double.parseDouble(song.getSize())));

            // The equalizer replaces the cover only while the player is playing and the song at
            // AppState.currentPosition has this row's id; rows are only updated when they are
            // rebound.
            if (PlayerService.isPlaying() && AppState.songList.get(AppState.currentPosition).getId().equals(song.getId())) {
                userViewHolder.coverImage.setVisibility(View.GONE);
                userViewHolder.equalizer.setVisibility(View.VISIBLE);
                userViewHolder.equalizer.animateBars();
            } else {
                userViewHolder.coverImage.setVisibility(View.VISIBLE);
                userViewHolder.equalizer.setVisibility(View.GONE);
                userViewHolder.equalizer.stopBars();
            }

            userViewHolder.categoryText.setText(songs.get(position).getCategoryName());

            userViewHolder.optionButton.setOnClickListener(view -> {
                // The position is read when the button is clicked, not taken from the bound
                // position, so the menu acts on the right row even after earlier rows were
                // removed.
                final int pos = holder.getAdapterPosition();
                PopupMenu popup = new PopupMenu(context, userViewHolder.optionButton);
                popup.getMenuInflater().inflate(R.menu.popup_song, popup.getMenu());

                // In a playlist the add item is relabelled as remove; the click handler below
                // checks the same source to delete instead of add.
                if (source.equals("playlist"))
                    popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));

                if (song.isDownloaded())
                    popup.getMenu().findItem(R.id.popup_download_or_remove).setTitle(context.getString(R.string.remove));
                else popup.getMenu().findItem(R.id.popup_download_or_remove).setTitle(context.getString(R.string.download));

                popup.setOnMenuItemClickListener(item -> {
                    MusicRequest request;
                    Intent intent;
                    switch (item.getItemId()) {
                        // Opens SongDetailActivity with a page-1 ALBUM request holding the album
                        // id; MusicSearchTask turns that type into an album query.
                        case R.id.popup_album:
                            if (song.getAlbumId() != null) {
                                intent = new Intent(context, SongDetailActivity.class);
                                request = new MusicRequest();
                                request.setType("ALBUM");
                                request.setPage(1);
                                request.setValue(song.getAlbumId());
                                request.setName(song.getAlbum());
                                request.setImage(song.getAlbumImage());
                                intent.putExtra("item_key", request);
                                context.startActivity(intent);
                            }
                            return true;
                        // The SINGER request uses the singer name as both value and title, and
                        // MusicSearchTask URL-encodes it into the singer query.
                        case R.id.popup_artist:
                            if (song.getSinger() != null) {
                                intent = new Intent(context, SongDetailActivity.class);
                                request = new MusicRequest();
                                request.setType("SINGER");
                                request.setPage(1);
                                request.setValue(song.getSinger());
                                request.setName(song.getSinger());
                                request.setImage(song.getSingerImage());
                                intent.putExtra("item_key", request);
                                context.startActivity(intent);
                            }
                            return true;
                        case R.id.popup_add_song:
                            // The song is deleted from the stored playlist first, then from the
                            // list shown on screen. It is removed from allSongs only when a filter
                            // made songs a separate list. When unfiltered, both names point to one
                            // list, and a second remove would drop another song that compares
                            // equal.
                            if ("playlist".equals(source)) {
                                dbHelper.deletePlaylistSong(song.getId(), true);
                                songs.remove(pos);
                                if (songs != allSongs) allSongs.remove(song);
                                notifyItemRemoved(pos);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size() == 0) {

                                }
                                return true;
                            }
                            fileHelper.addToPlaylist(song, true);
                            return true;
                        case R.id.popup_download_or_remove:
                            // Downloaded songs are deleted only after the user confirms. pos is
                            // the value captured when the menu was opened.
                            if (song.isDownloaded()) {
                                AlertDialog.Builder builder;
                                // On Lollipop and later the dialog uses the app's dialog theme.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
                                } else {
                                    builder = new AlertDialog.Builder(context);
                                }
                                builder.setTitle(context.getString(R.string.delete));
                                builder.setMessage(context.getString(R.string.sure_delete));
                                builder.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> {
                                    // The database deletion and both list removals happen inside
                                    // the positive button, so cancelling changes nothing.
                                    dbHelper.deleteDownload(song.getId());
                                    songs.remove(pos);
                                    if (songs != allSongs) allSongs.remove(song);
                                    notifyItemRemoved(pos);
                                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                });
                                builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
                                    // User cancelled the dialog
                                });
                                builder.show();
                                return true;
                            }
                            // A song that is not downloaded is passed to the helper's download
                            // routine.
                            fileHelper.download(song);
                            return true;
                        case R.id.popup_share:
                            fileHelper.share(songs.get(pos), true);
                            return true;
                    }
                    return true;
                });
                popup.show();
            });

            // The cover is chosen in this order: singer image, then album image, then the launcher
            // icon. Any real image also falls back to the launcher icon on error.
            RequestCreator requestCreator = null;

            // Only downloaded songs in the downloads list treat the image values as local file
            // paths; everywhere else they are loaded as URLs.
            if (source.equals("downloads") && song.isDownloaded()) {
                String albumImagePath, singerImagePath = song.getSingerImage();
                if (singerImagePath == null || singerImagePath.isEmpty()) {
                    albumImagePath = song.getAlbumImage();
                    if (albumImagePath == null || albumImagePath.isEmpty()) {
                        requestCreator = Picasso.get().load(R.mipmap.ic_launcher);
                    } else {
                        requestCreator = Picasso.get().load(Uri.fromFile(new File(albumImagePath)));
                        requestCreator.error(R.mipmap.ic_launcher);
                    }
                } else {
                    requestCreator = Picasso.get().load(Uri.fromFile(new File(singerImagePath)));
                    requestCreator.error(R.mipmap.ic_launcher);
                }
            } else {
                String singerImageUrl = song.getSingerImage();
                String albumImageUrl = song.getAlbumImage();

                if (singerImageUrl == null || singerImageUrl.isEmpty()) {
                    if (albumImageUrl == null || albumImageUrl.isEmpty()) {
                        requestCreator = Picasso.get().load(R.mipmap.ic_launcher);
                    } else {
                        requestCreator = Picasso.get().load(albumImageUrl);
                        requestCreator.error(R.mipmap.ic_launcher);
                    }
                } else {
                    requestCreator = Picasso.get().load(singerImageUrl);
                    requestCreator.error(R.mipmap.ic_launcher);
                }
            }

            // The placeholder shows while Picasso loads the image into the cover view.
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(userViewHolder.coverImage, null);

            // The listener gets the index in allSongs, not the row number. For example, if the
            // filter shows allSongs[5] as row 0, tapping it reports 5. If no id matches, 0 is
            // reported.
            userViewHolder.itemContainer.setOnClickListener(view -> {
                int realPosition = 0;
                String songId = songs.get(holder.getAdapterPosition()).getId();
                for (int i = 0; i < allSongs.size(); i++) {
                    if (songId.equals(allSongs.get(i).getId())) {
                        realPosition = i;
                        break;
                    }
                }
                listener.onItemClick(realPosition);
            });

        }
    }

    /**
     * The filter is created once and reused on every later call.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new SongFilter();
        return filter;
    }

    /**
     * Filtering runs on a background thread and hands its list to publishResults on the UI thread.
     */
    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Titles are lowercased too, so the match ignores case: "Love" matches the title "My
            // Love Song".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // A non-empty constraint builds a new list in allSongs order. An empty one returns
            // allSongs itself, so songs becomes the full list again.
            if (constraint.toString().length() > 0) {
                List<Song> filteredSongList = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i).getTitle().toLowerCase().contains(constraint))
                        filteredSongList.add(allSongs.get(i));
                }

                result.count = filteredSongList.size();
                result.values = filteredSongList;
            } else {
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }

            return result;
        }

        /**
         * Replaces the displayed list and redraws every row, because the new list can differ at
         * any position.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // assign the data to songs
            songs = (List<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The holder is an inner class so it can reach the adapter's context. The bundled font is
     * loaded from assets each time a holder is created, and applied to the name and category text.
     */
    private final class SongViewHolder extends RecyclerView.ViewHolder {
        private final TextView durationText, categoryText, nameText, viewsText, downloadText, sizeText;
        private final EqualizerView equalizer;
        private final RelativeLayout itemContainer;
        private final ImageView coverImage, optionButton;

        SongViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            viewsText = itemView.findViewById(R.id.tv_views);
            downloadText = itemView.findViewById(R.id.tv_download);
            sizeText = itemView.findViewById(R.id.tv_size);
            nameText = itemView.findViewById(R.id.tv_songlist_name);
            durationText = itemView.findViewById(R.id.tv_duration);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            coverImage = itemView.findViewById(R.id.iv_songlist);
            optionButton = itemView.findViewById(R.id.iv_songlist_option);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf");
            nameText.setTypeface(typeface, Typeface.NORMAL);
            categoryText.setTypeface(typeface, Typeface.NORMAL);
        }
    }

    /**
     * Wraps the loading-row layout that onCreateViewHolder uses for null entries.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View v) {
            super(v);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
