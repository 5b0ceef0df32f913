package com.zalrotia.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.zalrotia.sdk.log.debug.Debug;
import com.zalrotia.sdk.log.debug.NetworkError;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

/**
 * Debug menu of debuggable builds: debug mode (stream log overlay, network logging), the simulated
 * server error and how often it is thrown, and the stream heartbeat's remote actions.
 */
public class LvgDebugActivity extends AppCompatActivity {

    public static void starter(Activity activity) {
        activity.startActivity(new Intent(activity, LvgDebugActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug debug = CommonSingleton.getDebug();
        int padding = CommonUtils.dpToPx(16);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.debug_layout_title);
        content.addView(title);

        // Switch changes are written to Debug at once. There is no separate save step.
        content.addView(createSwitch("Debug mode", debug.isDebuggable(), (button, checked) -> debug.setIsDebuggable(checked)));
        content.addView(createSwitch("Heartbeat remote actions", debug.isHeartbeatEnable(), (button, checked) -> debug.setHeartbeatEnable(checked)));

        content.addView(createLabel("Simulated server error"));
        Spinner errorSpinner = new Spinner(this);
        errorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, NetworkError.values()));
        // Spinner positions equal enum ordinals, because the adapter lists NetworkError.values()
        // in declaration order. With no stored error the first entry is shown.
        errorSpinner.setSelection(debug.getError() == null ? 0 : debug.getError().ordinal());
        // A Spinner also reports its initial selection after layout. So with no stored error,
        // setError receives values()[0] without any touch.
        errorSpinner.setOnItemSelectedListener(new SelectionListener(position -> debug.setError(NetworkError.values()[position])));
        content.addView(errorSpinner);

        content.addView(createLabel("Every n-th request fails"));
        Spinner frequencySpinner = new Spinner(this);
        frequencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, debug.getFrequencyValues()));
        // indexOf gives -1 for a frequency that is not in the list. Math.max then shows the first
        // entry, and the initial selection callback stores that value.
        int frequencyIndex = debug.getFrequencyValues().indexOf(debug.getErrorFrequency());
        frequencySpinner.setSelection(Math.max(frequencyIndex, 0));
        // The position indexes the same list that backs the adapter, so the two must stay the same
        // list.
        frequencySpinner.setOnItemSelectedListener(new SelectionListener(position -> debug.setErrorFrequency(debug.getFrequencyValues().get(position))));
        content.addView(frequencySpinner);

        // Wrapped in a ScrollView so every control stays reachable on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setPadding(0, CommonUtils.dpToPx(16), 0, 0);
        return label;
    }

    private SwitchCompat createSwitch(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        SwitchCompat switchView = new SwitchCompat(this);
        switchView.setText(text);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(listener);
        return switchView;
    }

    private interface OnPositionSelected {
        void onSelected(int position);
    }

    /**
     * Adapts a position lambda to the framework's listener.
     */
    private static class SelectionListener implements AdapterView.OnItemSelectedListener {
        private final OnPositionSelected onPositionSelected;

        SelectionListener(OnPositionSelected onPositionSelected) {
            this.onPositionSelected = onPositionSelected;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onPositionSelected.onSelected(position);
        }

        /**
         * A cleared selection leaves Debug unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
