/*
 * Subclasses Gson's TypeToken to capture the generic type List<Song> for deserialization.
 */
package app.network;

import app.model.Song;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class MusicListToken extends TypeToken<List<Song>> {
    MusicListToken(MusicSearchTask cls) {
    }
}
