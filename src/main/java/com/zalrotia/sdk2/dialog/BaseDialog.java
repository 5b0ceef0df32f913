/*
 * Shared base for Yes/No confirmation dialogs: onCreate inflates the dialog_sign layout, makes the
 * dialog non-cancelable and wires both buttons, and subclasses supply a tag and a title. Pressing
 * Yes or No posts an Event to the default EventBus, carrying the subclass tag and OK or NO, and
 * then dismisses. Callers learn the answer by subscribing to Event and matching getTag. Subclasses
 * may call setDialogTitle only after super.onCreate, because that call looks up the title view.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDialog extends Dialog {
    private TextView tvTitle;

    protected BaseDialog(Context context) {
        super(context);
    }

    private void onYesClick(String tag, View btYes) {
        close(new Event(tag, Event.OK));
    }

    private void onNoClick(String tag, View btNo) {
        close(new Event(tag, Event.NO));
    }

    /**
     * Protected so a subclass can post its own Event and close in the same order: post first, then
     * dismiss.
     */
    protected void close(Event e){
        EventBus.getDefault().post(e);
        dismiss();
    }

    /**
     * Immutable answer. The constructor is package-private, so Events are created only inside this
     * dialog package; for example, new Event("COSDialog", OK) is posted for a Yes on COSDialog.
     */
    public static class Event {
        public static final int OK = 1;
        public static final int NO = 2;
        private final String tag;
        private final int action;

        Event(@NonNull String tag, int action) {
            this.tag = tag;
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        @NonNull
        public String getTag() {
            return tag;
        }
    }

    @NonNull
    protected abstract String obtainDialogTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_sign);
        // With cancel and outside-touch disabled, back presses and outside taps do nothing, so the
        // two buttons are the user's only way out and each such close posts an Event.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The tag is read once here and captured by both click listeners.
        final String tag = obtainDialogTag();

        tvTitle = findViewById(R.id.tvTitle);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvTitle);

        findViewById(R.id.btYes).setOnClickListener(v -> onYesClick(tag, v));
        findViewById(R.id.btNo).setOnClickListener(v -> onNoClick(tag, v));
    }

    protected void setDialogTitle(@StringRes int string) {
        setDialogTitle(getContext().getString(string));
    }

    protected void setDialogTitle(@NonNull String string) {
        tvTitle.setText(string);
    }
}
