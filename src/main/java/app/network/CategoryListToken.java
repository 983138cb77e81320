/*
 * Gson type token describing a List<Category> for deserializing category arrays.
 */
package app.network;

import app.model.Category;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CategoryListToken extends TypeToken<List<Category>> {
    CategoryListToken(CategorySearchTask cls) {
    }
}
