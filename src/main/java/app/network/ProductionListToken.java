/*
 * Gson type token capturing List<Production> for ProductionSearchTask's deserialization.
 */
package app.network;

import app.model.Production;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ProductionListToken extends TypeToken<List<Production>> {
    ProductionListToken(ProductionSearchTask cls) {
    }
}
