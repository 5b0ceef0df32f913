/*
 * Yes/No dialog titled with the is_job_complete string; BaseDialog posts the answer on the
 * EventBus tagged with TAG, which is "JobCompleteDialog".
 */
package com.zalrotia.sdk2.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.R;

public class JobCompleteDialog extends BaseDialog {

    public static final String TAG = JobCompleteDialog.class.getSimpleName();

    public JobCompleteDialog(Context context) {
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
        // Set after super.onCreate, which finds the title view this call writes to.
        setDialogTitle(R.string.is_job_complete);

    }

}
