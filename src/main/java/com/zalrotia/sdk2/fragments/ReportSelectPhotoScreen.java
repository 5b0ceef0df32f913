/*
 * Shows the claim photos in a grid so the user can choose which go into the report. The choices
 * live in the shared presenter as a list of photo and flag pairs, built once with every photo set
 * to true and then handed to the adapter, so later visits to this screen reuse the same choices.
 * The grid is a DragListView with dragging turned off, and both building the list and each resume
 * post an update event on the default event bus.
 */
package com.zalrotia.sdk2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.core.util.Pair;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.adapters.ReportSelectAdapter;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.views.GridSpacingItemDecoration;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;

public class ReportSelectPhotoScreen extends Fragment implements ReportSelectAdapter.Callback {

    private DragListView mDragListView;
    /**
     * Spacing passed to the grid decoration together with the column count read in onCreate.
     */
    private int defaultSpace = 2;
    private int imageColumnCount;

    private ReportPresenter presenter = ReportPresenter.getInstance();
    @Override
    public ReportPresenter getPresenter() {
        // Falls back to the singleton in case the field initializer left the presenter null.
        return presenter == null ? ReportPresenter.getInstance() : presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the column count is ready before onCreateView builds the layout
        // manager and the spacing decoration from it.
        imageColumnCount = getResources().getInteger(R.integer.file_gallery_column_count);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_screen, container, false);

        mDragListView = view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setLayoutManager(new GridLayoutManager(getContext(), imageColumnCount));
        mDragListView.getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(imageColumnCount, defaultSpace, true));
        // With dragging off and no custom drag item, the DragListView acts as a plain grid.
        mDragListView.setDragEnabled(false);
        mDragListView.setCustomDragItem(null);

        setupListRecyclerView();

        return view;
    }

    private void setupListRecyclerView() {

        // On first use every claim photo starts out selected
        if (presenter.selectedPhotos == null){
            presenter.selectedPhotos = new ArrayList<>();
            for (final Photo it : presenter.claimsPhotoList){
                presenter.selectedPhotos.add(new Pair(it, Boolean.TRUE));
            }
        }

        // The adapter gets the presenter's own list rather than a copy, so it works on the same
        // pairs that survive between visits.
        ReportSelectAdapter adapter = new ReportSelectAdapter(presenter.selectedPhotos, R.layout.grid_item, this);
        mDragListView.setAdapter(adapter, true);

        // Posted after the adapter is set, so anything reacting to the event sees the current
        // selection list.
        EventBus.getDefault().post(new EventReportUpdate());
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new EventReportUpdate());
    }
}
