/*
 * Handles the base popup menu for a BaseActivity: one entry calls showDescription and the other
 * opens ReportActivity.
 */
package com.dornelia.khmersong;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dornelia.utils.AppState;

class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final BaseActivity activity;

    PopupMenuListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.popup_base_desc:
                // The description is shown only when AppState.songList has entries. Otherwise the
                // tap does nothing.
                if (AppState.songList.size() > 0) {
                    activity.showDescription();
                }
                break;
            case R.id.popup_base_report:
                Intent intent = new Intent(activity, ReportActivity.class);
                activity.startActivity(intent);
                break;
        }
        // Every click is reported as handled, including item ids not listed above.
        return true;
    }
}
