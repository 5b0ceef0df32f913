/*
 * Shows a full-screen dialog with no title, built from the spinner_dialog layout, which neither a
 * back press nor a touch outside can cancel. A message given to the String constructor is put into
 * the layout's text view and made visible.
 */
package com.zalrotia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrotia.sdk2.R;

public class SpinnerDialog extends Dialog {
    private String message;

    public SpinnerDialog(Context context) {
        super(context);
    }

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    public SpinnerDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public SpinnerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.spinner_dialog);
        // Only the String constructor sets message; with the other constructors the text view
        // keeps whatever visibility the layout gives it.
        if (message != null){
            TextView textView = findViewById(R.id.spinner_dialog_text_message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
    }
}
