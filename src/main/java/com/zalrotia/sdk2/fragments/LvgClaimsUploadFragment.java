/*
 * Shows the claims that have upload files in a list and refreshes it whenever one of four bus
 * events arrives. Each refresh first redraws the adapter with the last loaded list, then reloads
 * claims on a background task and hands the result to both the adapter and storedClaims. Tapping a
 * claim opens its detail screen, sometimes after a three-second wait. The priority action raises
 * the upload priority of all the claim's files and starts the upload job.
 */
package com.zalrotia.sdk2.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk.activities.events.EventUpdateUI;
import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.db.model.UploadFiles;
import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.services.Events.EventSortFiles;
import com.zalrotia.sdk.services.Events.EventSyncClaimComplete;
import com.zalrotia.sdk.services.Events.EventUploadComplete;
import com.zalrotia.sdk.services.Events.EventUploadInfo;
import com.zalrotia.sdk.services.LvgUploadJobService;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.adapters.LvgUploadTicketAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LvgClaimsUploadFragment extends BaseFragment implements LvgUploadTicketAdapter.OnClaimClickListener {

    private static final String TAG = LvgClaimsUploadFragment.class.getSimpleName();
    private ListView listView;
    /**
     * Last list loaded by AsyncRequest; it is shown immediately on each refresh so the list stays
     * filled while the reload runs.
     */
    private List<Claims> storedClaims = new ArrayList<>();

    private LvgUploadTicketAdapter ticketAdapter;

    private void openClaimAfterDelay(Claims claim) {
        openClaim(claim);
    }

    /**
     * Tied to the new-claim box; it starts the upload job at once and shows a long toast.
     */
    private void startSync(View v) {
        LvgUploadJobService.startImmediately(TAG);
        Toast.makeText(getContext(), getString(R.string.syncing), Toast.LENGTH_LONG).show();

    }

    private void openClaim(Claims clickedClaim) {
        // The singleton may map the claim's ticket id to a newer remote id and returns -1 when it
        // has none. For a claim with ticket id 42 mapped to 57, 57 is used; with -1, 42 is used.
        int activeSyncingTicketId = CommonSingleton.getInstance().getNewRemoteIdFromRecentlyUpdatedClaim(clickedClaim.getTicketId());
        int newTicketId = activeSyncingTicketId == -1 ? clickedClaim.getTicketId() : activeSyncingTicketId;
        // Selection is recorded by the claim's database id, not by its ticket id.
        Claims.setSelectCurrentTicketId(clickedClaim.getId());

        // The chosen id goes into the remote or the local slot depending on isLocal, and the other
        // slot is null.
        Integer remoteTicketId = clickedClaim.isLocal() ? null : newTicketId;
        Integer localTicketId = clickedClaim.isLocal() ? newTicketId : null;

        StartClaimDetailActivity.starter(getActivity(), remoteTicketId, localTicketId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketAdapter = new LvgUploadTicketAdapter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lvg_claim_upload_frag, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSyncClaimComplete(EventSyncClaimComplete event) {
        // Cleared first so the immediate redraw in update shows an empty list until the reload
        // finishes.
        storedClaims.clear();
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUI(EventUpdateUI eventUpdateUI) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadComplete(EventUploadComplete event) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadInfo(EventUploadInfo eventUploadInfo) {
        update();
    }

    @Override
    public void onPreviewClicked(Claims clickedClaim) {

        // A claim whose updated-at time is earlier than now opens after a 3000 ms delay on the
        // main looper; only a timestamp not earlier than the current time opens at once.
        if (clickedClaim.getUpdatedAt() < System.currentTimeMillis()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> openClaimAfterDelay(clickedClaim), 3000);
        } else {
            openClaim(clickedClaim);
        }

    }

    @Override
    public void onPrioritySyncClicked(Claims clickedClaim) {
        // Every file gets priority 1000 and a fresh sync timestamp and is saved before the sort
        // event is posted and the upload job started.
        for (UploadFiles uploadFile : clickedClaim.getUploadFiles()) {
            uploadFile.setUploadPriority(1000);
            uploadFile.setSyncTimestamp(System.currentTimeMillis());
            uploadFile.save();
        }
        EventSortFiles.postStartProcessFile();

        LvgUploadJobService.startImmediately(TAG);
        Toast.makeText(getContext(), getString(R.string.syncing), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Called first so the base class sets the identifier and registers this fragment for the
        // bus events above.
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.claim_lists);
        listView.setAdapter(ticketAdapter);

        TextView historyTv = (TextView) view.findViewById(R.id.history_tv);
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, historyTv);

        View newClaimBox = view.findViewById(R.id.new_claim_box);

        newClaimBox.setOnClickListener(v -> startSync(v));

        // Initial load; later loads are started by the bus events.
        update();
    }

    /**
     * Each call starts a new background task, and the adapter ends up with whichever task finishes
     * last.
     */
    public void update() {
        ticketAdapter.notifyUpdates(storedClaims);
        new AsyncRequest(this).execute();
    }

    /**
     * Static and holding only a weak reference, so a pending task does not keep a destroyed
     * fragment alive; its result is dropped once the fragment has been collected.
     */
    private static class AsyncRequest extends AsyncTask<Void, Void, List<Claims>> {

        private WeakReference<LvgClaimsUploadFragment> weakReference;

        public AsyncRequest(LvgClaimsUploadFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected List<Claims> doInBackground(Void... voids) {
            // Application type 5 loads every claim with upload files; any other type loads only
            // the logged-in user's claims, or returns null when nobody is logged in.
            boolean isStandAlone = ApplicationType.getApplicationType() == 5;

            if (isStandAlone) {
                return Claims.getAllClaimsWithUploadFiles();
            } else {
                Users loginUser = Users.getCurrentUserLogin();

                if (loginUser == null)
                    return null;

                return Claims.getAllClaimsWithUploadFilesByUser(loginUser);
            }
        }

        @Override
        protected void onPostExecute(List<Claims> claims) {
            super.onPostExecute(claims);

            if (weakReference.get() == null)
                return;


            // A null result becomes an empty list, so storedClaims and the adapter never receive
            // null.
            if (claims != null) {
                weakReference.get().storedClaims = claims;
                weakReference.get().ticketAdapter.notifyUpdates(claims);
            } else {
                weakReference.get().storedClaims = new ArrayList<>();
                weakReference.get().ticketAdapter.notifyUpdates(new ArrayList<>());
            }

        }
    }
}
