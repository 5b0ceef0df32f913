/*
 * Yes/No confirmation dialog titled with the cos_message string; BaseDialog posts the answer on
 * the EventBus tagged with TAG, which is "COSDialog".
 */
package com.zalrotia.sdk2.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.R;

public class COSDialog extends BaseDialog {

    public static final String TAG = COSDialog.class.getSimpleName();

    public COSDialog(Context context) {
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
        // This must follow super.onCreate, which assigns the title view this call sets.
        setDialogTitle(R.string.cos_message);
    }
}
