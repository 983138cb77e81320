package app.network;

import app.model.Song;

import java.util.List;

class MusicListToken extends c.b.d.B.a_2<List<Song>> {
    MusicListToken(MusicSearchTask cls) {
    }
}
