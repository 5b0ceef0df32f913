/*
 * Base for the SDK's fragments: it gives each instance a random identifier, keeps it across state
 * saves, and uses it to pick out the sticky network results meant for this fragment from the
 * shared EventBus. It also manages one blocking spinner dialog at a time and restores it after
 * recreation. It offers lazy access to stored preferences, the application's network object, and a
 * restart that clears the session and opens the auth screen. Subclasses override
 * onNewStickyNetEvent to receive their results, and must call super.onViewCreated so the
 * identifier exists and bus registration happens.
 */
package com.zalrotia.sdk2.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.ui.SpinnerDialog;
import com.zalrotia.sdk2.activities.starters.StartAuthActivity;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.net.Net;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.utils.LvgSharedPrefs;

import java.util.UUID;

import net.orange_box.storebox.StoreBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    private static final String BUNDLE_HASH_CODE = "bundleHashCode";
    private static final String BUNDLE_IS_SPINNER_SHOWN = "bundleSpinnerShown";
    /**
     * Set in onViewCreated, either restored from saved state or freshly generated; the hash code
     * in each net event's metadata is compared against it.
     */
    protected String hashCode;
    /**
     * The spinner currently held, or null after dismissal.
     */
    protected Dialog mDialog;
    private LvgSharedPrefs lvgSharedPrefs;

    @NonNull
    public static String generateHashCode() {
        return UUID.randomUUID().toString();
    }

    public void dismissSpinnerDialog() {
        // Any exception from dismissing is printed and swallowed rather than passed to the caller.
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            mDialog = null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Built lazily with StoreBox on the first call; later calls return the same instance and
     * ignore their context argument.
     */
    public LvgSharedPrefs getLvgSharedPrefs(Context context) {
        if (lvgSharedPrefs == null) {
            lvgSharedPrefs = StoreBox.create(context, LvgSharedPrefs.class);
        }

        return lvgSharedPrefs;
    }

    /**
     * Passes getContext(), so call it only while the fragment is attached.
     */
    protected Net getNet() {
        return LvgBaseApplication.getApp(getContext()).getNet();
    }

    protected boolean isSpinnerShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void onBackAction() {

    }

    /**
     * Sticky, so a result posted while the fragment was stopped is delivered once it registers
     * again. Results carrying another fragment's identifier are left on the bus. A match is
     * removed as a sticky event before it reaches onNewStickyNetEvent, so it is not handed over a
     * second time.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewNetEvent(NetEvent event) {
        if (TextUtils.equals(event.getMetaData().getHashCode(), hashCode)) {
            EventBus.getDefault().removeStickyEvent(event);
            onNewStickyNetEvent(event);
        }
    }

    protected void onNewStickyNetEvent(NetEvent event) {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The identifier and whether the spinner was up are saved so onViewCreated can restore
        // both after recreation.
        savedInstanceState.putString(BUNDLE_HASH_CODE, hashCode);
        savedInstanceState.putBoolean(BUNDLE_IS_SPINNER_SHOWN, isSpinnerShowing());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {

        // Guarded because onViewCreated may already have registered this fragment, and EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        super.onStart();
    }

    @Override
    public void onStop() {

        // Unregistered while stopped; sticky events posted in the meantime wait on the bus until
        // onStart registers again.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // A restored fragment keeps its old identifier, so results of requests started before
        // recreation still match.
        if (savedInstanceState != null) {
            hashCode = savedInstanceState.getString(BUNDLE_HASH_CODE);

            if (savedInstanceState.getBoolean(BUNDLE_IS_SPINNER_SHOWN)) {
                showSpinnerDialog();
            }
        } else {
            hashCode = generateHashCode();
        }

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void showSpinnerDialog() {
        // Dismisses any spinner already held before replacing it, so only one is ever on screen.
        dismissSpinnerDialog();
        mDialog = new SpinnerDialog(getContext());
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a touch outside closes it, so only dismissSpinnerDialog removes
        // it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Clears the session, opens the auth activity and then finishes the given activity, in that
     * order.
     */
    public void start(AppCompatActivity eventActivity) {
        SessionPrefs.clear();
        StartAuthActivity.runWithoutFlags(eventActivity);
        eventActivity.finish();
    }
}
