package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.helpers.HtmlLinkClickListener;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Agreement screen (fragment_disclaimer): the disclaimer text with its links and an agree button.
 * Agreeing stores the terms as accepted and opens backToActivity, when one is set.
 */
public class LvgBaseDisclaimerActivity extends AppCompatActivity {

    /**
     * Screen to open after agreeing; null leaves the flow to the subclass.
     */
    public static Class backToActivity;
    /**
     * Compared in lower case, so "PDF" matches too.
     */
    private static final List<String> DOCUMENT_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf");
    protected TextView agree;
    protected TextView licenseText;
    private View agreeBox;

    private final View.OnClickListener defaultAgreeListener = view -> {
        // The acceptance is stored before leaving. The screen closes even without a next screen.
        TermsHelper.setZalrotiaTermsAccepted();
        if (backToActivity != null) {
            startActivity(new Intent(this, backToActivity));
        }
        finish();
    };

    /**
     * Opens the configured agreement screen, or this one when that is not an agreement screen of
     * this kind, and continues to next after agreeing.
     */
    public static void startActivity(AppCompatActivity activity, Class next) {
        activity.startActivity(getIntent(activity, next));
    }

    /**
     * Same as startActivity, but the agreement screen is not kept in the back stack.
     */
    public static void startActivityNoHistory(AppCompatActivity activity, Class next) {
        Intent intent = getIntent(activity, next);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }

    private static Intent getIntent(AppCompatActivity activity, Class next) {
        // Static, so the last caller's next screen wins for every instance of this screen.
        backToActivity = next;
        Class screen = CommonSingleton.getInstance().getLvgConf().getAgreementScreen();
        // A configured class that does not extend this one falls back to this class, so the agree
        // flow always runs.
        if (screen == null || !LvgBaseDisclaimerActivity.class.isAssignableFrom(screen)) {
            screen = LvgBaseDisclaimerActivity.class;
        }
        return new Intent(activity, screen);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_disclaimer);
        agree = findViewById(R.id.agree);
        licenseText = findViewById(R.id.licence_txt);
        agreeBox = findViewById(R.id.agree_box);
        setAgreeButtonText();
        setupLinks();
    }

    /**
     * Styles the agree button; its text comes from the layout.
     */
    protected void setAgreeButtonText() {
        agree.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.typeface_avenir_next_ltpro_regular)));
    }

    /**
     * Shows the SDK disclaimer with its terms and privacy links and the default agree action.
     */
    protected void setupLinks() {
        setLicenseText(getString(R.string.sdk_disclaimer_links), true, new HtmlLinkClickListener(this::onLinkClicked));
        setAgreeListener(defaultAgreeListener);
    }

    private void onLinkClicked(URLSpan span, String text, TextView widget) {
        // A subclass implementing EventCallback handles every link itself; otherwise the link
        // opens in the terms screen.
        if (this instanceof HtmlLinkClickListener.EventCallback) {
            ((HtmlLinkClickListener.EventCallback) this).linkClicked(span, text, widget);
        } else {
            startActivity(LvgTermsPolicyActivity.getIntentOpenUrl(text, span.getURL()));
        }
    }

    protected void setAgreeListener(View.OnClickListener listener) {
        agreeBox.setOnClickListener(listener);
    }

    /**
     * HTML text gets clickable links handed to the listener; plain text is shown as it is.
     */
    protected void setLicenseText(String text, boolean isHtml, HtmlLinkClickListener listener) {
        // Null text shows as empty.
        if (text == null) text = "";
        if (isHtml) {
            // From API 24 the mode-taking call is used; older versions have only the one-argument
            // form.
            licenseText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
            // The movement method makes the links clickable and hands taps to the listener.
            licenseText.setMovementMethod(listener);
        } else {
            licenseText.setText(text);
        }
    }

    /**
     * True for links to a document file (pdf, Office, text), judged by the file extension.
     */
    protected boolean isDocument(String link) {
        if (TextUtils.isEmpty(link)) return false;
        String extension = MimeTypeMap.getFileExtensionFromUrl(link);
        // When MimeTypeMap finds no extension, the text after the last dot is used. Example:
        // "Guide.PDF" gives "PDF", which matches as "pdf". A link without a dot gives "" and no
        // match.
        if (TextUtils.isEmpty(extension)) {
            int dot = link.lastIndexOf('.');
            extension = dot >= 0 ? link.substring(dot + 1) : "";
        }
        return DOCUMENT_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }
}
