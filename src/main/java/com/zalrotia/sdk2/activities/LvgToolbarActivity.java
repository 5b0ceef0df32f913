package com.zalrotia.sdk2.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen with an action bar above the layout given by obtainResLayoutId(); the bar carries the
 * title and, once enableBackArrow() is called, an up arrow that acts as back.
 */
public abstract class LvgToolbarActivity extends LvgAbstractActivity {

    protected Toolbar toolbar;

    @LayoutRes
    protected abstract int obtainResLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The layout is inflated into the vertical root under the toolbar, so its top-level views
        // get LinearLayout parameters.
        getLayoutInflater().inflate(obtainResLayoutId(), root, true);
        setContentView(root);
        // The theme must not supply its own action bar, or AppCompat refuses the toolbar.
        setSupportActionBar(toolbar);
    }

    protected void enableBackArrow() {
        // Does nothing when there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up goes through onBackPressed(), so a subclass's back handling applies to the arrow as
        // well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
