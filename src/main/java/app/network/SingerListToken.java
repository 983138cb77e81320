/*
 * Gson type token describing List<Artist> for singer search results.
 */
package app.network;

import app.model.Artist;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SingerListToken extends TypeToken<List<Artist>> {
    SingerListToken(SingerSearchTask cls) {
    }
}
