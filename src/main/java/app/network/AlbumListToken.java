package app.network;

import app.model.Album;

import java.util.List;

class AlbumListToken extends c.b.d.B.a_2<List<Album>> {
    AlbumListToken(AlbumSearchTask cls) {
    }
}
