package app.network;

import app.model.Production;

import java.util.List;

class ProductionListToken extends c.b.d.B.a_2<List<Production>> {
    ProductionListToken(ProductionSearchTask cls) {
    }
}
