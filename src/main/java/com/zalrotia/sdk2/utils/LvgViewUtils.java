package com.zalrotia.sdk2.utils;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

public class LvgViewUtils {

    /**
     * Shows HTML text (bold, links) in the view; links are clickable.
     */
    public static void htmlToTextView(TextView textView, String html) {
        // Null shows as empty text.
        String text = html == null ? "" : html;
        // FROM_HTML_MODE_LEGACY on N and later parses like the one-argument call used before N.
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
        // Without LinkMovementMethod, links render but do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void cursorToEnd(EditText editText) {
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }
}
