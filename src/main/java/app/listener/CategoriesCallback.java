/*
 * Reports a category load: once at its start, then with code and categories.
 */
package app.listener;

import app.model.Category;

import java.util.List;

public interface CategoriesCallback {
    void onLoadStarted();

    void onLoadFinished(String code, List<Category> categories);
}
