/*
 * A full-screen alert overlay built from an inflated layout: callers chain the setters to fill the
 * title, the message and up to two buttons, then call show, which makes the root visible and
 * switches the status bar to the dialog color. dismiss hides the root and restores the primary
 * dark color. The view stays attached to its parent the whole time and is only hidden, so one
 * instance can be reconfigured and shown again.
 */
package com.zalrotia.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrotia.sdk2.R;

public class CustomAlertView extends ConstraintLayout {

    private ConstraintLayout root, textBlock;
    private LinearLayout bottomButtonsBlock;
    private TextView title, message, buttonNegative, buttonPositive;

    public CustomAlertView(Context context) {
        super(context);
        init();
    }

    public CustomAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The cast assumes the view lives in an AppCompatActivity; any failure, including a wrong context
     * type, is only printed and the color stays unchanged.
     */
    private void changeStatusBarColor(boolean isDialog) {
        try {
            final Window window = ((AppCompatActivity) getContext()).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The dialog or normal color is chosen by resource id; setStatusBarColor takes effect
            // because the flag above lets the window draw the system bar background.
            window.setStatusBarColor(getResources().getColor(isDialog ? R.color.status_bar_color_while_dialog : R.color.colorPrimaryDark));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // Inflates into this view itself, so the lookups below search its new children; every
        // constructor runs this, so the fields are set before any setter, show or dismiss.
        final View rootView = inflate(getContext(), R.layout.custom_alert_view, this);

        root = rootView.findViewById(R.id.customAlertRoot);
        textBlock = rootView.findViewById(R.id.customAlertTextBlock);
        title = rootView.findViewById(R.id.customAlertTitle);
        message = rootView.findViewById(R.id.customAlertMessage);
        bottomButtonsBlock = rootView.findViewById(R.id.customAlertBottomButtonsBlock);
        buttonNegative = rootView.findViewById(R.id.customAlertButtonNegative);
        buttonPositive = rootView.findViewById(R.id.customAlertButtonPositive);

        // Returning true consumes each touch that reaches the root, so taps on the alert's
        // background never fall through to the views behind it.
        root.setOnTouchListener((view, motionEvent) -> true);

        // Lets the message scroll when its text is taller than the view.
        message.setMovementMethod(new ScrollingMovementMethod());
    }

    public void dismiss() {
        root.setVisibility(GONE);
        changeStatusBarColor(false);
    }

    public CustomAlertView setButtonNegative(String text, OnClickListener onClick) {
        // A button becomes visible only once its setter is called; a later call replaces both the
        // text and the listener.
        buttonNegative.setVisibility(VISIBLE);
        buttonNegative.setText(text);
        buttonNegative.setOnClickListener(onClick);
        return this;
    }

    public CustomAlertView setButtonPositive(String text, OnClickListener onClick) {
        buttonPositive.setVisibility(VISIBLE);
        buttonPositive.setText(text);
        buttonPositive.setOnClickListener(onClick);
        return this;
    }

    public CustomAlertView setButtonsColor(@ColorInt int color) {
        buttonNegative.setTextColor(color);
        buttonPositive.setTextColor(color);
        return this;
    }

    public CustomAlertView setMessage(String messageIn) {
        // Unlike setTitle, a null or empty message still leaves the view visible.
        message.setVisibility(VISIBLE);
        message.setText(messageIn);
        return this;
    }

    public CustomAlertView setTitle(String titleIn) {
        // Null or empty titles hide the view, so passing "" removes a title set by an earlier
        // call.
        if (TextUtils.isEmpty(titleIn)) {
            title.setVisibility(GONE);
        } else {
            title.setVisibility(VISIBLE);
            title.setText(titleIn);
        }
        return this;
    }

    public void show() {
        root.setVisibility(VISIBLE);
        changeStatusBarColor(true);
    }

}
