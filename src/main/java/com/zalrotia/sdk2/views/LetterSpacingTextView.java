/*
 * TextView that imitates letter spacing by putting a non-breaking space between every two
 * characters and scaling those spaces horizontally. setText stores the caller's text and builds
 * the spaced copy, and setSpacing rebuilds it with a new scale. getText hands back the stored
 * text, not the displayed one.
 */
package com.zalrotia.sdk2.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrotia.sdk2.R;

public class LetterSpacingTextView extends TextView {

    public class Spacing {
        static final float NORMAL = 0;
    }

    private float spacing = Spacing.NORMAL;
    private CharSequence originalText;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttrs(attrs);
    }

    private void applySpacing() {
        final StringBuilder sb = new StringBuilder();
        // For "abc" this builds a, space, b, space, c, with no space after the last character, so
        // the inserted spaces sit at the odd indices 1 and 3.
        for (int i = 0; i < originalText.length(); i++) {
            sb.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                sb.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(sb.toString());
        if (sb.toString().length() > 1) {
            for (int i = 1; i < sb.toString().length(); i += 2) {
                // Each inserted space is scaled by (spacing + 1) / 10, so spacing 0 gives a tenth
                // of a normal space and spacing 9 gives a full one.
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    private void parseAttrs(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView, 0, 0);
        try {
            // Index 0 of the styleable is read as the spacing; setSpacing then rebuilds the
            // displayed text from originalText.
            setSpacing(a.getFloat(0, Spacing.NORMAL));
        } finally {
            a.recycle();
        }
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Null is stored as empty text. Empty text goes straight to TextView, while any other text
        // ignores the requested type and is shown as a spannable.
        originalText = text == null ? "" : text;

        if (TextUtils.isEmpty(text)) {
            super.setText(text, type);
        } else {
            applySpacing();
        }
    }
}
