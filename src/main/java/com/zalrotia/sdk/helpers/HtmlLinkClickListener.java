package com.zalrotia.sdk.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Movement method for HTML text: a tap on a link is handed to the callback instead of opening the
 * link, so the screen decides where it goes.
 */
public class HtmlLinkClickListener extends LinkMovementMethod {

    public interface EventCallback {
        /**
         * @param span the tapped link
         * @param url  the text the link is shown with
         */
        void linkClicked(URLSpan span, String url, TextView widget);
    }

    private final EventCallback callback;

    public HtmlLinkClickListener(@NonNull EventCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return super.onTouchEvent(widget, buffer, event);
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        URLSpan link = links[0];
        String text = buffer.subSequence(buffer.getSpanStart(link), buffer.getSpanEnd(link)).toString();
        callback.linkClicked(link, text, widget);
        return true;
    }
}
