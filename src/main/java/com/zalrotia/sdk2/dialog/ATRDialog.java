/*
 * Yes/No confirmation dialog titled with the atr_message string; BaseDialog supplies the buttons
 * and posts the answer on the EventBus tagged with TAG, which is "ATRDialog".
 */
package com.zalrotia.sdk2.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.R;

public class ATRDialog extends BaseDialog {

    public static final String TAG = ATRDialog.class.getSimpleName();

    public ATRDialog(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected String obtainDialogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which looks up the title view that this call fills.
        setDialogTitle(R.string.atr_message);
    }
}
