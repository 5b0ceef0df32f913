package com.zalrotia.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.helpers.TermsHelper;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

/**
 * Terms agreement screen: the disclaimer with links to the terms and the privacy policy, and a
 * button that accepts them and continues to the next screen.
 */
public class LvgInfoActivity extends AppCompatActivity {

    /**
     * Extra holding the next screen's Class, which is Serializable and so fits in the intent.
     */
    private static final String NEXT_SCREEN_KEY = "NEXT_SCREEN_KEY";

    /**
     * @param next the screen opened after the terms are accepted; without one the claim
     *             selection opens
     */
    public static void startActivity(Context context, Class<?> next) {
        Intent intent = new Intent(context, LvgInfoActivity.class);
        if (next != null) {
            intent.putExtra(NEXT_SCREEN_KEY, next);
        }
        // A context that is not an Activity has no task of its own, so NEW_TASK is needed or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = CommonUtils.dpToPx(16);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView disclaimer = new TextView(this);
        disclaimer.setText(R.string.sdk_disclaimer);
        content.addView(disclaimer);

        // Each link opens the terms screen with its own title and the TermsHelper key of the text
        // to show.
        content.addView(createLink(R.string.sdk_terms_and_conditions, TermsHelper.ZALROTIA_TERMS, padding));
        content.addView(createLink(R.string.sdk_privacy_policy, TermsHelper.ZALROTIA_PRIVACY, padding));

        Button agree = new Button(this);
        agree.setText(R.string.ok);
        agree.setOnClickListener(this::onAgreeClicked);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        content.addView(agree, buttonParams);

        // The scroll view keeps the button reachable when the disclaimer is longer than the
        // screen.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private TextView createLink(int titleRes, String fileKey, int padding) {
        TextView link = new TextView(this);
        link.setText(titleRes);
        link.setGravity(Gravity.CENTER_VERTICAL);
        link.setPadding(0, padding, 0, 0);
        link.setPaintFlags(link.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(v -> startActivity(LvgTermsActivity.getIntent(getString(titleRes), fileKey)));
        return link;
    }

    /**
     * Accepting stores the hash of the current texts, so changed terms are asked again. An open
     * next screen is brought back rather than started twice.
     */
    private void onAgreeClicked(View view) {
        TermsHelper.setZalrotiaTermsAccepted();
        // This is null when the screen was started without a next screen, and the claim selection
        // opens instead.
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(NEXT_SCREEN_KEY);
        Intent intent = next != null ? new Intent(this, next) : StartSelectClaimActivity.getIntent(this);
        // If the target already runs in this task, the screens above it are closed and it receives
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing keeps Back from returning to the terms once they are accepted.
        finish();
    }
}
