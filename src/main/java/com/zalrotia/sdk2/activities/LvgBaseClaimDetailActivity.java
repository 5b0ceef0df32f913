package com.zalrotia.sdk2.activities;

import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.enums.WorkStatus;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.starters.StartClaimDetailActivity;
import com.zalrotia.sdk2.dialog.ATRDialog;
import com.zalrotia.sdk2.dialog.BaseDialog;
import com.zalrotia.sdk2.dialog.COSDialog;
import com.zalrotia.sdk2.dialog.JobCompleteDialog;
import com.zalrotia.sdk2.geofence.GeofenceManager;
import com.zalrotia.sdk2.location.LocationEvent;
import com.zalrotia.sdk2.location.UserLocationMarker;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.ClaimSingleton;
import com.zalrotia.sdk2.utils.ClaimStatus;
import com.zalrotia.sdk2.views.FixSupportMapScrollView;
import com.zalrotia.sdk2.views.LvgSlider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import restmodule.models.LvgSettings;
import restmodule.models.NetMetaData;
import restmodule.models.ticket.TicketDetailed;

/**
 * Inspector's claim: details from GET /api/tickets/{id}/details, the claim and the device on a
 * map, and the next step of the workflow (ClaimStatus): slide to accept the assignment or to
 * confirm the arrival (a geofence around the claim tells of the arrival meanwhile), inspection
 * complete (after the ATR question), job complete (after the COS question). From here the claim
 * is streamed, its notes, shares, files and report are opened.
 */
public class LvgBaseClaimDetailActivity extends LvgAbstractActivity {

    private static final int REQUEST_STREAM = 300;
    private int ticketId;
    private TicketDetailed ticketDetailed;
    private TextView title;
    private TextView customer;
    private TextView status;
    private LvgSlider slider;
    private TextView sliderLabel;
    private Button stepButton;
    private Button reportButton;
    private GoogleMap map;
    private final UserLocationMarker userLocationMarker = new UserLocationMarker();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketId = getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_TICKET_ID,
                getIntent().getIntExtra(StartClaimDetailActivity.EXTRA_LOCAL_ID, -1));

        int padding = CommonUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        title = addText(root, 20);
        customer = addText(root, 16);
        status = addText(root, 14);
        FrameLayout mapContainer = new FrameLayout(this);
        mapContainer.setId(R.id.sdk2_detail_map);
        root.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(200)));
        sliderLabel = addText(root, 14);
        slider = new LvgSlider(this);
        slider.setOnUnlockListener(this::onSliderUnlocked);
        root.addView(slider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stepButton = addButton(root, R.string.sdk2_detail_complete_inspection, v -> onStepClicked());
        addButton(root, R.string.stream_live_video, v -> startStream());
        addButton(root, R.string.sdk2_detail_notes, v -> SelfServiceNotesActivity.starter(this, ticketId));
        addButton(root, R.string.sdk2_gallery, v -> LvgFileGalleryActivity.starter(this, ticketId, LvgFileGalleryActivity.CONTENT_MEDIA, ClaimStatus.getPictureTagByClaimDetail(ticketDetailed)));
        addButton(root, R.string.report_menu_share, v -> LvgShareActivity.starter(this, ticketId));
        reportButton = addButton(root, R.string.sdk2_report, v -> LvgBaseReportActivity.starter(this, ticketId));
        // the map keeps its gestures inside the scrolling screen
        FixSupportMapScrollView scrollView = new FixSupportMapScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sdk2_detail_map, SupportMapFragment.newInstance())
                    .commitNow();
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.sdk2_detail_map)).getMapAsync(googleMap -> {
            map = googleMap;
            showOnMap();
        });
    }

    private TextView addText(LinearLayout root, int sizeSp) {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        root.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private Button addButton(LinearLayout root, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void onPause() {
        LvgLocationManager.getInstance().removeLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LvgLocationManager.getInstance().registryLocationUpdates(this);
        if (ticketDetailed == null) {
            // the stored details first, for a claim made or seen offline
            TicketDetailed cached = ClaimDetails.fromLocal(ticketId);
            if (cached != null) fill(cached);
        }
        loadDetails();
    }

    private void loadDetails() {
        showSpinnerDialog();
        getNet().getTicketDetails(new NetMetaData(ReqId.GET_TICKET_DETAILS, hashCode), ticketId);
    }

    private void fill(TicketDetailed ticket) {
        ticketDetailed = ticket;
        ClaimSingleton.getInstance().setClaim(ticket);
        title.setText(TextFormatterUtils.ticketName(ticket));
        String address = ticket.getFullAddress() == null ? "" : "\n" + ticket.getFullAddress();
        customer.setText(TextFormatterUtils.customerName(ticket, "") + address);
        status.setText(ticket.getStatusText());
        LvgSettings settings = CommonSingleton.getInstance().getServerSetting();
        reportButton.setVisibility(settings != null && settings.isTicketReportEnabled() ? View.VISIBLE : View.GONE);

        ClaimStatus claimStatus = ClaimStatus.getStatusByClaimDetail(ticket);
        boolean isSlider = claimStatus == ClaimStatus.ACCEPT_ASSIGNMENT || claimStatus == ClaimStatus.WAIT_ASSIGNMENT
                || claimStatus == ClaimStatus.CONFIRM_ARRIVAL;
        slider.reset();
        slider.setVisibility(isSlider ? View.VISIBLE : View.GONE);
        sliderLabel.setVisibility(isSlider ? View.VISIBLE : View.GONE);
        sliderLabel.setText(claimStatus == ClaimStatus.CONFIRM_ARRIVAL ? R.string.sdk2_detail_arrival : R.string.sdk2_detail_accept);
        stepButton.setVisibility(claimStatus == ClaimStatus.INSPECTION_COMPLETE || claimStatus == ClaimStatus.INSPECTION_COMPLETED
                ? View.VISIBLE : View.GONE);
        stepButton.setText(claimStatus == ClaimStatus.INSPECTION_COMPLETE ? R.string.sdk2_detail_complete_inspection : R.string.sdk2_detail_complete_job);

        // on the way to the claim its geofence tells of the arrival
        Claims claim = Claims.getClaimById(ticketId);
        if (claimStatus == ClaimStatus.CONFIRM_ARRIVAL && claim != null) {
            GeofenceManager.getInstance(this).addGeofence(claim);
        }
        showOnMap();
    }

    /**
     * The claim's place and the device (with the accuracy of its fix).
     */
    private void showOnMap() {
        if (map == null || ticketDetailed == null) return;
        map.clear();
        Double latitude = ticketDetailed.getLatitude();
        Double longitude = ticketDetailed.getLongitude();
        if (latitude != null && longitude != null && (latitude != 0 || longitude != 0)) {
            LatLng position = new LatLng(latitude, longitude);
            map.addMarker(new MarkerOptions().position(position).title(TextFormatterUtils.ticketName(ticketDetailed)));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
        }
        Location location = LvgLocationManager.getCurrentLocation();
        if (location != null) {
            userLocationMarker.draw(location, map, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        if (map == null) return;
        userLocationMarker.clear();
        userLocationMarker.draw(event.getLocation(), map, this);
    }

    private void onSliderUnlocked() {
        if (ticketDetailed == null) return;
        showSpinnerDialog();
        if (ClaimStatus.getStatusByClaimDetail(ticketDetailed) == ClaimStatus.CONFIRM_ARRIVAL) {
            getNet().acceptArrival(new NetMetaData(ReqId.ACCEPT_ARRIVAL, hashCode), ticketId);
        } else {
            getNet().acceptAssignment(new NetMetaData(ReqId.ACCEPT_ASSIGMENT, hashCode), ticketId);
        }
    }

    private void onStepClicked() {
        if (ticketDetailed == null) return;
        if (ClaimStatus.getStatusByClaimDetail(ticketDetailed) == ClaimStatus.INSPECTION_COMPLETE) {
            new ATRDialog(this).show();
        } else {
            new COSDialog(this).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogEvent(BaseDialog.Event event) {
        if (event.getAction() != BaseDialog.Event.OK) return;
        if (ATRDialog.TAG.equals(event.getTag())) {
            showSpinnerDialog();
            getNet().inspectionComplete(new NetMetaData(ReqId.INSPECTION_COMPLETE, hashCode), ticketId);
        } else if (COSDialog.TAG.equals(event.getTag())) {
            new JobCompleteDialog(this).show();
        } else if (JobCompleteDialog.TAG.equals(event.getTag())) {
            showSpinnerDialog();
            getNet().completeJob(new NetMetaData(ReqId.JOB_COMPLETE, hashCode), ticketId);
        }
    }

    private void startStream() {
        StreamActivityConf conf = new StreamActivityConf.Builder()
                .setStreamSdkType(StreamActivityConf.StreamSdkType.SDK3_STREAM)
                .setPictureTag(ClaimStatus.getPictureTagByClaimDetail(ticketDetailed))
                .build();
        StreamActivityPRO.start(this, REQUEST_STREAM, conf, (long) ticketId, WorkStatus.ONLINE_MODE);
    }

    @Override
    protected void onNewStickyNetEvent(NetEvent event) {
        switch (event.getMetaData().getRequestId()) {
            case ReqId.GET_TICKET_DETAILS:
                dismissSpinnerDialog();
                if (event.getPayload() instanceof TicketDetailed) {
                    fill((TicketDetailed) event.getPayload());
                }
                break;
            case ReqId.ACCEPT_ARRIVAL:
                GeofenceManager.getInstance(this).removeGeofence(ticketId);
                loadDetails();
                break;
            case ReqId.ACCEPT_ASSIGMENT:
            case ReqId.INSPECTION_COMPLETE:
            case ReqId.JOB_COMPLETE:
                // the workflow moved on: the new details tell the next step
                loadDetails();
                break;
        }
    }

    /**
     * After a failed step the slider can be used again.
     */
    @Override
    public void processErrorAfterMessage(EventAlert event) {
        dismissSpinnerDialog();
        slider.reset();
    }
}
