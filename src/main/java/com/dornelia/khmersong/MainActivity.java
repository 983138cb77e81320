/*
 * Runs the main screen: a navigation drawer whose items either put a browse fragment into the
 * content area through showFragment or start another activity or view intent, plus a sliding
 * player panel and ads. onCreate puts the content layout into the inherited frame, shows the
 * dashboard, may show a consent form, and starts the interstitial and banner ads. fragmentManager
 * is set in onCreate and read by showFragment and onBackPressed, so both depend on onCreate having
 * run. Back presses go through a fixed order of steps, ending in an exit prompt. onDestroy clears
 * the consent flag and may send a stop action to the player service.
 */
package com.dornelia.khmersong;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.browse.AlbumsFragment;
import app.browse.ArtistsFragment;
import app.browse.CategoryFragment;
import app.browse.DashboardFragment;
import app.browse.DownloadFragment;
import app.browse.MyPlaylistFragment;
import app.browse.ProductionFragment;
import app.browse.RecentSongsFragment;
import app.browse.SongByCatFragment;
import app.browse.SongListFragment;
import app.core.interfaces.ConsentListener;
import app.network.NetworkHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.dornelia.khmersong.services.PlayerService;
import com.dornelia.utils.AppState;
import com.dornelia.utils.ConsentManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

/**
 * EventListener from java.util is a marker interface with no methods, so only the drawer listener
 * and ConsentListener add callbacks here.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener, ConsentListener {

    /**
     * Assigned in onCreate; showFragment and onBackPressed use it without a null check.
     */
    private FragmentManager fragmentManager;
    /**
     * Loaded once in onCreate, and its events go to a MainAdListener that is given this activity.
     */
    InterstitialAd interstitialAd;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Screen items break out of the switch to showFragment at the end. Items that open
        // activities or links, unknown ids, and downloads without storage permission close the
        // drawer and return early.
        int id = menuItem.getItemId();
        Fragment fragment = null;
        int titleId;
        switch (id) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                titleId = R.string.dashboard;
                break;
            case R.id.nav_allsongs:
                fragment = SongListFragment.newInstance("ចម្រៀងថ្មីៗ", "", "sort");
                titleId = R.string.all_songs;
                break;
            case R.id.nav_recent:
                fragment = new RecentSongsFragment();
                titleId = R.string.recent;
                break;
            case R.id.nav_category:
                fragment = new CategoryFragment();
                titleId = R.string.categories;
                break;
            case R.id.nav_artist:
                fragment = new ArtistsFragment();
                titleId = R.string.artist;
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                titleId = R.string.albums;
                break;
            case R.id.nav_production:
                fragment = new ProductionFragment();
                titleId = R.string.production;
                break;
            case R.id.nav_favourite:
                fragment = new SongByCatFragment();
                titleId = R.string.favourite;
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                titleId = R.string.myplaylist;
                break;
            case R.id.nav_downloads:
                // When the permission check fails, no fragment is shown, but the drawer still
                // closes and the event counts as handled.
                if (NetworkHelper.checkStoragePermission(context)) {
                    fragment = DownloadFragment.newInstance();
                    titleId = R.string.downloads;
                    break;
                }
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                return true;
            case R.id.facebook_page:
                Intent fbIntent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = getString(R.string.facebook_url);
                String facebookId = getString(R.string.facebook_id);
                PackageManager packageManager = getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when that package is not
                    // installed. The empty catch then leaves facebookUrl as the web address from
                    // resources, and that address is opened by whatever handles ACTION_VIEW.
                    int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                    // At or above this version code, the web URL is wrapped in a facewebmodal
                    // link. Below it, a page link is built from the id string instead.
                    if (versionCode >= 3002850) { //newer versions of fb app
                        facebookUrl = "fb://facewebmodal/f?href=" + facebookUrl;
                    } else { //older versions of fb app
                        facebookUrl = "fb://page/" + facebookId;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                fbIntent.setData(Uri.parse(facebookUrl));
                startActivity(fbIntent);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                return true;
            case R.id.nav_settings:
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                return true;
            case R.id.nav_suggest:
                Intent intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                return true;
            // Unknown item ids only close the drawer.
            default:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                return true;
        }
        // Every case that breaks sets titleId, so it is assigned here. The title string becomes
        // both the fragment tag and the action bar title.
        showFragment(fragment, getString(titleId));
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Each press runs only the first matching step: close the drawer, dismiss the dialog,
        // collapse an expanded panel, pop a screen, or ask before exiting.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if ((dialog != null && dialog.isShowing())) {
                dialog.dismiss();
            } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (fragmentManager.getBackStackEntryCount() != 0) {
                // The fragment read is the one under the top entry, shown again after the pop. Its tag
                // is passed to the action bar, or the tab_new string when the tag is null or
                // empty.
                if (fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1) != null) {
                    String tag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                    // The drawer highlight returns to home whichever screen is uncovered.
                    navigationView.setCheckedItem(R.id.nav_home);

                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(tag == null || tag.equals("") ? getString(R.string.tab_new) : tag);
                }
                super.onBackPressed();
            } else {
                AlertDialog.Builder dlgAlert;
                // The ThemeDialog style is applied only from Lollipop on; older versions use the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dlgAlert = new AlertDialog.Builder(this, R.style.ThemeDialog);
                } else {
                    dlgAlert = new AlertDialog.Builder(this);
                }

                dlgAlert.setTitle(getString(R.string.exit));
                dlgAlert.setMessage(getString(R.string.sure_exit));
                // Exit calls finish(), which leads to onDestroy. Cancel only closes the dialog.
                dlgAlert.setPositiveButton(getString(R.string.exit), (dialog, which) -> finish());
                dlgAlert.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                });
                dlgAlert.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);//Remember, you are injecting one XML layout into another
        // This is set to true unconditionally, before any consent form is shown; onDestroy sets it
        // back to false.
        AppState.isConsentGiven = true;
        uiHelper.applyWindowStyle(getWindow());

        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        // The tag equals the dashboard title, so showFragment replaces the container here instead
        // of stacking a screen.
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard));
        navigationView.setCheckedItem(R.id.nav_home);
        ConsentManager consentManager = new ConsentManager(this, this);
        // The form is shown only to users that isEeaUser reports true for. Its closing comes back
        // through onConsentFormClosed, because this activity is passed as the listener.
        if (consentManager.isEeaUser()) {
            consentManager.showConsentForm();
        }
        MobileAds.initialize(this, getString(R.string.admob_id), null);
        // Interstitial ad
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new MainAdListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        //Banner
        AdView mAdView = findViewById(R.id.adView);
        // The banner loads right away, so for users who see the form it loads here and again in
        // onConsentFormClosed.
        mAdView.loadAd(new AdRequest.Builder().build());

    }

    // The consent form has closed: the banner asks again under the new choice.
    @Override
    public void onConsentFormClosed() {
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    // The dashboard replaces the container; other screens are added on top and kept on the back stack.
    public void showFragment(Fragment fragment, String tag) {
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued for each entry. The stack is emptied before the new transaction is committed.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
            fragmentManager.popBackStack();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The branch is chosen by comparing the tag with the dashboard title string, so any screen
        // given that exact title replaces the container.
        if (!tag.equals(getString(R.string.dashboard))) {
            // The first fragment in the manager's list is hidden rather than removed, so it keeps
            // its state under the added screen until the back stack is popped.
            transaction.hide(fragmentManager.getFragments().get(0));
            transaction.add(R.id.fragment, fragment, tag);
            // The tag also names the back-stack entry. onBackPressed pops one entry for each
            // press.
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.fragment, fragment, tag);
        }

        transaction.commit();

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(tag);

        // Collapsing an expanded player panel makes the newly shown screen visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // This is cleared on every destroy, undoing the true set in onCreate.
        AppState.isConsentGiven = false;
        // The stop action is sent only when PlayerService.player exists and its isPlaying() check is
        // false. Otherwise the service is not contacted.
        if (PlayerService.player != null && !PlayerService.player.isPlaying()) {
            Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
            serviceIntent.setAction("action.ACTION_STOP");
            startService(serviceIntent);
        }
        super.onDestroy();
    }
}
