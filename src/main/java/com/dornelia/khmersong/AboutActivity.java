/*
 * Displays a fixed About screen. onCreate styles the system bars, sets up the toolbar with an up
 * arrow, looks up the views and then calls populateAbout. populateAbout fills the views from
 * string resources and from values set in code. A contact card is made visible only when its value
 * has text, and the app description is rendered as HTML in a WebView so its markup is honoured.
 */
package com.dornelia.khmersong;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.dornelia.utils.SongDatabaseHelper;
import com.dornelia.utils.UiHelper;

public class AboutActivity extends AppCompatActivity {

  private Toolbar toolbar;
  private CardView contactCard, websiteCard, emailCard, companyCard;
  private TextView contactView, websiteView, emailView, companyView, versionView, appNameView;
  private ImageView logoView;
  private WebView descriptionWebView;
  private String email, appName, facebookUrl, contactPhone, companyName, appDescription, versionName;
  private UiHelper windowHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    SongDatabaseHelper database = new SongDatabaseHelper(this);
    windowHelper = new UiHelper(this);
    windowHelper.applyStatusBar(getWindow());
    windowHelper.applyNavigationBar(getWindow());
    toolbar = (Toolbar) findViewById(R.id.toolbar_about);
    toolbar.setTitle(getString(R.string.about_us));
    setSupportActionBar(toolbar);
    // With the up arrow enabled, a tap on it arrives in onOptionsItemSelected as
    // android.R.id.home.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_about);
    descriptionWebView = (WebView) findViewById(R.id.webView);
    appNameView = (TextView) findViewById(R.id.textView_about_appname);

    emailView = (TextView) findViewById(R.id.textView_about_email);
    websiteView = (TextView) findViewById(R.id.textView_about_site);
    companyView = (TextView) findViewById(R.id.textView_about_company);
    contactView = (TextView) findViewById(R.id.textView_about_contact);
    versionView = (TextView) findViewById(R.id.textView_about_appversion);
    logoView = (ImageView) findViewById(R.id.imageView_about_logo);

    appNameView.setTypeface(appNameView.getTypeface(), Typeface.BOLD);

    emailCard = (CardView) findViewById(R.id.ll_email);
    websiteCard = (CardView) findViewById(R.id.ll_website);
    contactCard = (CardView) findViewById(R.id.ll_contact);
    companyCard = (CardView) findViewById(R.id.ll_company);

    // populateAbout must run after every lookup above, because it writes straight into those view
    // fields.
    populateAbout();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves like the back button, and returning true stops further
      // handling.
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // Shows only the contact details that are filled in
  public void populateAbout() {
    appName = getResources().getString(R.string.app_name);
    appDescription = getResources().getString(R.string.app_desc);
    versionName = "1.2.13";
    companyName = "Sample Apps Studio";
    contactPhone = "+10000000000";
    email = "contact@mail.example";
    facebookUrl = "http://page.example/profile";

    appNameView.setText(appName);

    // A value made only of spaces counts as empty, so its card keeps the visibility the layout
    // gave it. For example, "  " trims to "" and nothing is shown.
    if (!email.trim().isEmpty()) {
      emailCard.setVisibility(View.VISIBLE);
      emailView.setText(email);
    }

    if (!facebookUrl.trim().isEmpty()) {
      websiteCard.setVisibility(View.VISIBLE);
      websiteView.setText(facebookUrl);
    }

    if (!companyName.trim().isEmpty()) {
      companyCard.setVisibility(View.VISIBLE);
      companyView.setText(companyName);
    }

    if (!contactPhone.trim().isEmpty()) {
      contactCard.setVisibility(View.VISIBLE);
      contactView.setText(contactPhone);
    }

    // The version text is replaced only when it is non-blank. Otherwise the layout's own text
    // stays.
    if (!versionName.trim().isEmpty()) {
      versionView.setText(versionName);
    }

    logoView.setVisibility(View.GONE);

    String mimeType = "text/html;charset=UTF-8";
    String encoding = "utf-8";
    // The description goes into the body unescaped, so any HTML in the app_desc string is
    // rendered. The style forces black, left-aligned text whatever the WebView's defaults are.
    String html = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>" + appDescription + "</body></html>";


    // A transparent WebView background lets the surrounding layout show through behind the text.
    descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
    // The explicit utf-8 mime type and encoding make the WebView decode non-ASCII characters in
    // the description as UTF-8.
    descriptionWebView.loadDataWithBaseURL("blarg://ignored", html, mimeType, encoding, "");

  }
}
