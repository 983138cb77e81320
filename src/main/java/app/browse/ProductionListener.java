/*
 * Receives a ProductionSearchTask's results and writes them into the owning ProductionFragment's
 * paging fields and views. onLoadStarted shows the progress bar. onLoadFinished appends a page,
 * builds or refreshes the adapter, and sets endReached, errorMessage and loadingMore before
 * calling updateViews.
 */
package app.browse;

import android.view.View;

import app.adapter.ProductionAdapter;
import app.listener.ProductionLoadListener;
import app.model.Production;

import com.dornelia.khmersong.R;

import java.util.List;

class ProductionListener implements ProductionLoadListener {
  final ProductionFragment fragment;

  ProductionListener(ProductionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLoadFinished(String result, List<Production> productions) {
    // context is null after onDestroyView, so results that arrive after the view is gone are
    // ignored.
    if (fragment.context == null) {
      return;
    }
    // "1" is a loaded page and "-1" ends paging. Any other result shows the server error.
    if (result.equals("1")){
      // An empty page ends paging just as "-1" does.
      if(productions.isEmpty()) {
        fragment.endReached = true;
        fragment.errorMessage = fragment.getString(R.string.err_no_playlist_found);
        fragment.updateViews();
      } else {
        fragment.page += 1;
        fragment.productions.addAll(productions);
        // The first page creates the adapter; later pages only refresh it.
        if (!fragment.appending) {
            fragment.productionAdapter = new ProductionAdapter(fragment.context,
                    position -> fragment.itemActions.handleClick(position, "production"), fragment.productions);
            fragment.recyclerView.setAdapter(fragment.productionAdapter);
            fragment.updateViews();
        } else {
          // Posted so that RecyclerView is not notified in the middle of a scroll or layout pass.
          fragment.recyclerView.post(() -> fragment.productionAdapter.notifyDataSetChanged());
        }
      }
    } else if (result.equals("-1")) {
      fragment.endReached = true;
      fragment.errorMessage = fragment.getString(R.string.err_no_playlist_found);
    } else {
      fragment.errorMessage = fragment.getString(R.string.err_server);
    }
    // Cleared on every delivered result, so scrolling can ask again unless endReached is set.
    fragment.loadingMore = false;
    fragment.updateViews();
  }

  @Override
  public void onLoadStarted() {
    // On the first page only the progress bar is shown; later pages keep the grid visible beneath
    // it.
    if (fragment.page == 1) {
      fragment.emptyView.setVisibility(View.GONE);
      fragment.recyclerView.setVisibility(View.GONE);
    }
    fragment.progressBar.setVisibility(View.VISIBLE);
  }
}
