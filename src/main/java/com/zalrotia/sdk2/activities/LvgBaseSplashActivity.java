package com.zalrotia.sdk2.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.error.ErrorHandler;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk2.LvgStream;
import com.zalrotia.sdk2.R;

/**
 * Launcher: shows the logo and hands over to LvgStream.run, which opens backup, the claims or the
 * search screen.
 */
public class LvgBaseSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_launcher);
        root.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // For a configuration error the message is shown and recorded, and the splash still
        // finishes below.
        try {
            LvgStream.run(this);
        } catch (LvgConfException e) {
            // The application context is used because this activity finishes right after the toast
            // is shown.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            ErrorHandler.getInstance().setError(e, e.getMessage());
        }
        // Every branch opens its own screen (backup comes back to a new splash).
        finish();
    }
}
