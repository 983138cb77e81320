/*
 * Gson type token for a List<Album> JSON array.
 */
package app.network;

import app.model.Album;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class AlbumListToken extends TypeToken<List<Album>> {
    AlbumListToken(AlbumSearchTask cls) {
    }
}
