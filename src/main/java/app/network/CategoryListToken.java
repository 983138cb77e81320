package app.network;

import app.model.Category;

import java.util.List;

class CategoryListToken extends c.b.d.B.a_2<List<Category>> {
    CategoryListToken(CategorySearchTask cls) {
    }
}
