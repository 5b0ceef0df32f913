/*
 * Draws claim tickets as blue markers on a GoogleMap and opens the stream screen when a ticket's
 * info window is tapped. The activity is passed to the constructor, setMap supplies the map, and
 * updateTickets or update redraws everything; while no map is set, updateTickets only stores the
 * list. ticketsMap links each placed marker to its claim, and both the info window adapter and the
 * click listener look claims up there. Markers missing from it, such as the red current-location
 * marker, get the map's default info window and ignore taps.
 */
package com.zalrotia.sdk.activities.fragments;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.StreamActivityConf;
import com.zalrotia.sdk.activities.StreamActivityPRO;
import com.zalrotia.sdk.activities.dummy.StartSelectClaimActivity;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.managers.LvgLocationManager;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LvgMap {

    private GoogleMap googleMap;
    private AppCompatActivity activity;
    private List<Claims> tickets = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    /**
     * Lookup from a placed marker back to its claim, filled in updateTickets and read by
     * TicketInfoAdapter and WindowClickListener.
     */
    private Map<Marker, Claims> ticketsMap = new HashMap<>();

    public LvgMap(AppCompatActivity activity) {
        this.activity = activity;

    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Adds a red marker at the last known position and centers the camera there at zoom 14; does
     * nothing when the position or the map is unavailable.
     */
    public void showCurrentLocation() {
        LatLng position = LvgLocationManager.getCurrentLocationAsLatLng();
        if (position != null && googleMap != null) {
            MarkerOptions option = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .title(activity.getString(R.string.current_location));
            googleMap.addMarker(option);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
        }
    }

    private class WindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Markers not placed by updateTickets, including the current-location one, have no
            // entry and are ignored.
            Claims ticket = ticketsMap.get(marker);
            if (ticket != null) {
                Claims selectedTicket = Claims.getSelectedCurrentTicket();
                // Camera settings are cleared only when switching away from a different previously
                // selected ticket; reopening the same ticket keeps them.
                if (selectedTicket != null && selectedTicket.getTicketId() != ticket.getTicketId()) {
                    LvgApplication.clearCameraSettings();
                }
                // The selection is stored first because the stream screen is started with the id
                // read back from Claims.
                Claims.setSelectCurrentTicketId(ticket.getTicketId());
                StreamActivityConf conf =
                        new StreamActivityConf.Builder().setStreamSdkType(StreamActivityConf.StreamSdkType.SDK2_STREAM).build();
                StreamActivityPRO.start(
                        activity,
                        StartSelectClaimActivity.RESULT_REQUEST_CODE,
                        conf,
                        Claims.getSelectCurrentTicketId(),
                        CommonSingleton.getInstance().getAppWorkStatus(),
                        StartSelectClaimActivity.getStartSelectClaimActivity());
                activity.finish();
            }

        }
    }

    /**
     * Centers the camera at zoom 14 on the given point; null falls back to latitude 0, longitude
     * 0. setMap must have been called first.
     */
    public void showTicketOnMap(LatLng position) {
        if(position==null)
            position = new LatLng(0,0);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
    }

    /**
     * The TextView fields always point at the most recently inflated info window and are
     * reassigned on every getInfoContents call.
     */
    private class TicketInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private TextView mNameOfTicket;
        private TextView mAddressOfTicket;
        private TextView mNumberOfTicket;
        private TextView mStatusOfTicket;

        /**
         * Returns an empty string when either name is null, otherwise "First Last".
         */
        private String getCustomerName(Claims ticket) {
            if (ticket.getFirstName() == null || ticket.getLastName() == null) return "";
            return ticket.getFirstName() + " " + ticket.getLastName();
        }

        private void init(Claims ticket) {
            // The reference UID is preferred; without one the numeric ticket id is shown, e.g. id
            // 42 becomes "#42".
            String number = ticket.getReferenceUID();

            if (number != null && !number.isEmpty()) {
                mNumberOfTicket.setText("#" + number);
            } else {
                mNumberOfTicket.setText("#" + Integer.toString(ticket.getTicketId()));
            }

            mAddressOfTicket.setText(ticket.getAddress());
            mStatusOfTicket.setText(ticket.getStatusText());
            mStatusOfTicket.setTextColor(ticket.getStatusColor(activity));
            mNameOfTicket.setText(getCustomerName(ticket));
        }

        /**
         * Loads three typefaces from assets on each call: one for the number, one for the status,
         * and one shared by address and name.
         */
        private void setTypefaces() {
            AssetManager manager = activity.getAssets();
            Typeface tfNumberAndStatus = Typeface.createFromAsset(
                    manager, activity.getString(R.string.typeface_avenir_next_ltpro_demi_cn));
            Typeface tfRegular = Typeface.createFromAsset(
                    manager, activity.getString(R.string.typeface_avenir_next_ltpro_medium_cn));

            Typeface tfName = Typeface.createFromAsset(
                    manager, activity.getString(R.string.typeface_avenir_next_ltpro_medium));

            mNumberOfTicket.setTypeface(tfNumberAndStatus);
            mStatusOfTicket.setTypeface(tfRegular);

            mAddressOfTicket.setTypeface(tfName);
            mNameOfTicket.setTypeface(tfName);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes the map ask
            // getInfoContents for the inner content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            Claims ticket = ticketsMap.get(marker);
            // Null here makes the map fall back to its default contents for markers without a
            // claim.
            if (ticket == null) return null;
            View view = LayoutInflater.from(activity).inflate(R.layout.info_window, null);
            mNameOfTicket = (TextView) view.findViewById(R.id.customer_name);
            mAddressOfTicket = (TextView) view.findViewById(R.id.address_of_ticket);
            mNumberOfTicket = (TextView) view.findViewById(R.id.number_of_ticket);
            mStatusOfTicket = (TextView) view.findViewById(R.id.status_of_ticket);
            setTypefaces();
            init(ticket);
            return view;
        }
    }

    public void update() {
        updateTickets(tickets);
    }

    public void updateTickets(List<Claims> tickets) {
        // The list is kept even when no map is set yet, so update() can draw it after setMap has
        // been called.
        this.tickets = tickets;
        if(googleMap==null) return;
        // Removes every marker, including the previous current-location marker, before redrawing.
        googleMap.clear();

        if (this.tickets == null) return;
        LatLng current = LvgLocationManager.getCurrentLocationAsLatLng();
        googleMap.setInfoWindowAdapter(new TicketInfoAdapter());
        googleMap.setOnInfoWindowClickListener(new WindowClickListener());

        for (Claims ticket : this.tickets) {
            Date date = new Date(ticket.getCreatedAt());
            String createdTime = dateFormat.format(date);
            String number = "Ticket #" + Integer.toString(ticket.getTicketId());
            String create = "\nCreated time: " + createdTime;
            String snippet = "Author: " + ticket.getFirstName() + " " + ticket.getLastName() + create + "\nAddress :" + ticket.getAddress();
            // A ticket is skipped if either coordinate is exactly zero, so a claim at (0, 12.5)
            // gets no marker.
            if (ticket.getLatitude() == 0 || ticket.getLongitude() == 0 )
                continue;

            MarkerOptions option = new MarkerOptions()
                    .position(new LatLng(ticket.getLatitude(), ticket.getLongitude()))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                    .title(number)
                    .snippet(snippet);
            ticketsMap.put(googleMap.addMarker(option), ticket);
        }

        // The camera is centered on the current location first, then showCurrentLocation adds the
        // red marker; with no known position the camera stays where it was.
        if (current != null) {
            showTicketOnMap(current);
        }

        showCurrentLocation();
    }
}
