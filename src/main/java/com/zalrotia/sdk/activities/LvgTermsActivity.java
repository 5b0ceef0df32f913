/*
 * Shows a full-screen page with a title and a WebView that renders a document picked by a file
 * key, closed by the Done button or the back key. The static getIntent packs the title and key as
 * extras. onCreate binds the views and wires the button, then init reads the extras and hands the
 * key to TermsHelper. A WebViewClient shows the progress bar while a page loads and intercepts
 * links: two sdk: endings open another instance of this screen for another document, mailto: goes
 * to a mail app, and tel: goes through makeCall. makeCall asks for the call permission and resumes
 * in onRequestPermissionsResult with the stored callIntent.
 */
package com.zalrotia.sdk.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;

public class LvgTermsActivity extends AppCompatActivity
{

  /**
   * Extra keys written by getIntent and read back by init, so both must use the same strings.
   */
  private static final String TITLE_SCREEN_KEY = "TITLE_SCREEN_KEY";
  private static final String FILE_KEY = "FILE_KEY";

  private TextView tvDone;
  private TextView tvTitle;
  private View btnDone;
  private WebView webView;
  private ProgressBar progress;
  /**
   * Keeps the intent built by makeCall across the permission request so the call can start once
   * the grant arrives.
   */
  private Intent callIntent;
  /**
   * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
   */
  public static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;

  /**
   * A null argument is left out of the extras, so init then shows an empty title or loads no
   * document.
   */
  public static Intent getIntent(String title, String fileKey) {
    Intent intent = new Intent(LvgApplication.getContext(), LvgTermsActivity.class);
    if (title != null) {
      intent.putExtra(TITLE_SCREEN_KEY, title);
    }
    if (fileKey != null) {
      intent.putExtra(FILE_KEY, fileKey);
    }
    return intent;
  }

  private void init() {
    Typeface boldTypeface = Typeface.createFromAsset(getResources().getAssets(),
                                                     getString(R.string.typeface_avenir_next_ltpro_bold));
    Typeface mediumTypeface = Typeface.createFromAsset(getResources().getAssets(),
                                                       getString(R.string.typeface_avenir_next_ltpro_medium));

    tvDone.setTypeface(boldTypeface);
    tvTitle.setTypeface(mediumTypeface);

    // getExtras is null when the activity starts without extras; then the title keeps its layout
    // value and no document loads.
    Bundle data = getIntent().getExtras();
    if (data != null) {
      String title = data.getString(TITLE_SCREEN_KEY);
      if (title == null) {
        title = "";
      }
      tvTitle.setText(title);
      String file = data.getString(FILE_KEY);
      if (file != null) {
        // The client is attached only when there is a file, so progress toggling and link
        // interception apply only then.
        webView.setWebViewClient(new CustomWebViewClient());
        TermsHelper.showFile(file, webView);
      }
    }
  }

  private void initListeners() {
    btnDone.setOnClickListener(new DoneClickListener());
  }

  private void initViews() {
    tvTitle = (TextView) findViewById(R.id.title);
    tvDone = (TextView) findViewById(R.id.done);
    btnDone = findViewById(R.id.done_box);
    webView = (WebView) findViewById(R.id.web_view);
    progress = (ProgressBar) findViewById(R.id.progress_bar);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * With a null intent, a new ACTION_CALL intent is built from uri, e.g. "tel:123"; with a
   * non-null intent, the stored callIntent is reused and uri is ignored. Any exception is printed
   * and the call is dropped.
   */
  private void makeCall(Intent intent, String uri) {
    try {
      if (intent == null) {
        callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(uri));
      }
      // Without CALL_PHONE the call waits: the dialog's answer arrives in
      // onRequestPermissionsResult, which calls makeCall again.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
        != PackageManager.PERMISSION_GRANTED) {

        //ask for permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_PHONE_CALL);

      } else {
        //we have permission so just make the call
        startActivity(callIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature and fullscreen flags are set before setContentView, as a window feature
    // must be requested before content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);
    // initViews must run first because initListeners and init use the fields it fills.
    initViews();
    initListeners();
    init();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case PERMISSIONS_REQUEST_PHONE_CALL: {

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Passing the stored callIntent makes makeCall skip rebuilding and start the pending
          // call.
          makeCall(callIntent, null);
        } else {
          // On denial or a cancelled request an alert is shown whose OK handler does nothing.
          LvgDialogs.showErrorAlert(this, "lvg_terms_activity_show_error", "",
                                    getString(R.string.permission_not_granted), new LvgDialogs.OnOk() {
              @Override
              public void ok() {

              }
            });
        }
        return;
      }
    }
  }

  private class DoneClickListener
    implements View.OnClickListener
  {
    @Override
    public void onClick(View v) {
      finish();
    }
  }

  private class CustomWebViewClient
    extends WebViewClient
  {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progress.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Returning true keeps the WebView from loading the matched URL itself; any other URL falls
      // through to the default handling.
      if (url.endsWith("sdk:zalrotia_terms")) {
        Intent i = LvgTermsActivity.getIntent(getString(R.string.sdk_terms_and_conditions), "ZALROTIA_TERMS");
        startActivity(i);
        return true;
      } else if (url.endsWith("sdk:zalrotia_privacy")) {
        Intent i = LvgTermsActivity.getIntent(getString(R.string.sdk_privacy_policy), "ZALROTIA_PRIVACY");
        startActivity(i);
        return true;
      } else if (url.startsWith("mailto:")) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        startActivity(i);
        return true;
      } else if (url.startsWith("tel:")) {
        makeCall(null, url);
        return true;
      }

      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
