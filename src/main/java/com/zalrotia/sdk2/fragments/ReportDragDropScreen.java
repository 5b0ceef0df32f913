/*
 * Shows the report's chosen photos in a grid that can be dragged to change their order. The order
 * is kept in the shared ReportPresenter singleton. On first use, sortedPhotos is built from the
 * selectedPhotos pairs whose flag is true. Later views reuse that list, so an order set earlier is
 * kept. The column count is read from a resource in onCreate, before onCreateView builds the grid
 * with it. Every resume posts an EventReportUpdate on the default EventBus.
 */
package com.zalrotia.sdk2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.adapters.ReportDragDropAdapter;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.views.GridSpacingItemDecoration;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;

public class ReportDragDropScreen extends Fragment implements ReportDragDropAdapter.Callback {
    private DragListView mDragListView;
    private int imageColumnCount;
    private int defaultSpace = 2;
    /**
     * All report screens share this presenter's state: selectedPhotos, sortedPhotos and the rest.
     */
    private ReportPresenter presenter = ReportPresenter.getInstance();

    private void setupListRecyclerView() {
        // The list is built only when it is null, so an existing order is never rebuilt. Pairs
        // whose flag is null or false are left out. For example, [(a,true),(b,null),(c,false)]
        // gives [a].
        if (presenter.sortedPhotos == null) {
            presenter.sortedPhotos = new ArrayList<>();
            for (Pair<Photo, Boolean> pair : presenter.selectedPhotos) {
                if (pair.second != null && pair.second) {
                    presenter.sortedPhotos.add(pair.first);
                }
            }
        }

        // The adapter is created over the presenter's sortedPhotos, using the grid_item layout,
        // with this fragment as its callback.
        ReportDragDropAdapter listAdapter = new ReportDragDropAdapter(presenter.sortedPhotos, R.layout.grid_item, this);
        mDragListView.setAdapter(listAdapter, false);
    }

    @Override
    public ReportPresenter getPresenter() {
        // If the field is null, the method falls back to the singleton, so callers never get null
        // from it.
        return presenter == null ? ReportPresenter.getInstance() : presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateView uses it for both the grid layout manager and the spacing
        // decoration.
        imageColumnCount = getResources().getInteger(R.integer.file_gallery_column_count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_screen, container, false);
        mDragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        view.findViewById(R.id.tvDragTitle).setVisibility(View.VISIBLE);

        mDragListView.setLayoutManager(new GridLayoutManager(getContext(), imageColumnCount));

        mDragListView.getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(imageColumnCount, defaultSpace, true));
        mDragListView.setCanDragHorizontally(true);
        mDragListView.setCustomDragItem(null);

        // The adapter is set only after the grid layout and the spacing are in place.
        setupListRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new EventReportUpdate());
    }
}
