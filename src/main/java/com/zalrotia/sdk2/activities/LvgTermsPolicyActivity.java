package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.activities.LvgTermsActivity;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk2.R;

/**
 * Shows a terms or policy link of the agreement screen in a WebView (activity_terms). The SDK's
 * own documents open in LvgTermsActivity, mail and phone links in their apps.
 */
public class LvgTermsPolicyActivity extends AppCompatActivity {

    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String URL_KEY = "URL_KEY";
    private ProgressBar progress;

    public static Intent getIntentOpenUrl(String title, String url) {
        // null is treated as empty so the checks below can run. It then falls through to the
        // WebView screen.
        if (url == null) url = "";
        // endsWith, so whatever precedes the sdk: marker still opens the SDK's own document.
        if (url.endsWith("sdk:zalrotia_terms")) {
            return LvgTermsActivity.getIntent(title, TermsHelper.ZALROTIA_TERMS);
        } else if (url.endsWith("sdk:zalrotia_privacy")) {
            return LvgTermsActivity.getIntent(title, TermsHelper.ZALROTIA_PRIVACY);
        } else if (url.startsWith("mailto:")) {
            // Mail and phone links go to the apps that handle them. The dial intent only fills in
            // the number.
            return new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        } else if (url.startsWith("tel:")) {
            return new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        }
        // The context only supplies the target component. The caller's context starts the intent.
        Intent intent = new Intent(LvgApplication.getContext(), LvgTermsPolicyActivity.class);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(URL_KEY, url);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        TextView title = findViewById(R.id.title);
        progress = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.web_view);
        findViewById(R.id.done_box).setOnClickListener(v -> finish());

        title.setText(getIntent().getStringExtra(TITLE_KEY));
        // The progress bar shows from each page start, redirects included, until that page
        // finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra(URL_KEY);
        // The URL is null only when the screen is started without the extra.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
