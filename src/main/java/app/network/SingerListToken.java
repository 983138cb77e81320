package app.network;

import app.model.Artist;

import java.util.List;

class SingerListToken extends c.b.d.B.a_2<List<Artist>> {
    SingerListToken(SingerSearchTask cls) {
    }
}
