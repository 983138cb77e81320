/*
 * Passes a tapped grid position on to the host fragment's itemHelper, tagging the click with the
 * "category" source.
 */
package app.browse;

import app.listener.ItemClickListener;

class CategoryClickListener implements ItemClickListener {
    final CategoryFragment host;

    CategoryClickListener(CategoryFragment host) {
        this.host = host;
    }


    @Override
    public void onItemClick(final int selectedPosition) {
        host.itemHelper.handleClick(selectedPosition, "category");
    }
}
