/*
 * Small menu dialog with copy, copy-all and edit boxes that close it on tap. The copy box and the
 * copy-all box first show a long toast, and the edit box only dismisses. No result is returned to
 * the caller.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zalrotia.sdk2.R;

public class AvailabilityDialog extends Dialog {

    /**
     * Kept so the click handlers can show their toasts.
     */
    private Context mCtx;

    private void onEditClick(View editBox) {
        this.dismiss();
    }

    public AvailabilityDialog(Context context) {
        super(context);
        mCtx = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.availability_dialog);

        final View copyBox = findViewById(R.id.copy_box);
        copyBox.setOnClickListener(v -> onPasteClick(copyBox));

        final View copyAllBox = findViewById(R.id.copy_all_box);
        copyAllBox.setOnClickListener(v -> onCopyAllClick(copyAllBox));

        final View editBox = findViewById(R.id.edit_box);
        editBox.setOnClickListener(v -> onEditClick(editBox));
    }

    private void onPasteClick(View copyBox) {
        Toast.makeText(mCtx, "Now Click the Day You Want to Paste", Toast.LENGTH_LONG).show();
        this.dismiss();
    }

    private void onCopyAllClick(View copyAllBox) {
        Toast.makeText(mCtx, "Schedule Copied for All Week", Toast.LENGTH_LONG).show();
        this.dismiss();
    }
}
