/*
 * Lets the user write a description for each sorted report photo in a vertical list. Each time the
 * view is created, it drops the presenter's cached adapter, fills the report photo data from
 * sortedPhotos, builds a new adapter and applies the stored titles to it. Text edits are written
 * back to the matching ReportPhotos entry by uuid hash. Focusing a field schedules a scroll that
 * moves the field above the list's bottom edge.
 */
package com.zalrotia.sdk2.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.EventReportUpdate;
import com.zalrotia.sdk2.adapters.ReportTitleAdapter;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;
import com.zalrotia.sdk2.utils.KeyboardUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;
import restmodule.net.wrappers.ReportWrapper;

public class ReportTitleScreen extends Fragment implements ReportTitleAdapter.AdapterCallback{

    private RecyclerView recyclerView;
    private final Rect rectRecyclerView = new Rect();
    private final Rect rectEditText = new Rect();
    /**
     * Delays and debounces focus scrolls, so only the last focus change within 500 ms causes a
     * scroll.
     */
    private final Handler editTextHandler = new Handler();
    private ReportPresenter presenter = ReportPresenter.getInstance();
    private ArrayList<Photo> allPhotos;

    // Scrolls the list so that an edit text hidden below its bottom edge becomes visible
    private void scrollToVisibleEditText(EditText editText) {
        // Example: list bottom at 1500 and field top at 1450 with a measured height of 120 give a
        // field bottom of 1570 and a distance of -70, so the list scrolls 70 px; the measured
        // height is used because the visible rect of a clipped field is shorter.
        recyclerView.getGlobalVisibleRect(rectRecyclerView);

        int heightEditText = editText.getMeasuredHeight();
        editText.getGlobalVisibleRect(rectEditText);
        int bottomEditText = rectEditText.top + heightEditText;
        int distanceToScroll = rectRecyclerView.bottom - bottomEditText;

        if(distanceToScroll < 0) {
            recyclerView.smoothScrollBy(0, Math.abs(distanceToScroll));
        }
    }

    private void makePhotosAdapter(){
        // When called from onCreateView the cached adapter has just been cleared, so a new one is
        // built over the current photo list.
        if (presenter.titleAdapter == null){
            presenter.titleAdapter = new ReportTitleAdapter(allPhotos, this);
        }
        // Stored titles are applied on every call, including when an existing adapter is reused.
        presenter.titleAdapter.updateTitleForEach(presenter.reportPhotoData);
        recyclerView.setAdapter(presenter.titleAdapter);
    }

    @Override
    public ReportPresenter getPresenter() {
        return presenter;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        allPhotos = presenter.sortedPhotos;
        // Clearing the cached adapter makes it follow the freshly read sortedPhotos instead of an
        // older list.
        presenter.titleAdapter = null;
        presenter.fillPresenterPhotoData(allPhotos);


        View view = inflater.inflate(R.layout.fragment_title_screen, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL,
                false));

       makePhotosAdapter();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new EventReportUpdate());
    }

    @Override
    public void onTextChanged(String uuidHash, String text) {
        if (presenter == null || presenter.reportPhotoData == null){ return;}

        // At 648 characters or more the keyboard is hidden and a toast is shown while the activity
        // is resumed; the text is still stored below.
        if (text != null && text.length() >= 648){
            if (getActivity() != null && Lifecycle.State.RESUMED == getActivity().getLifecycle().getCurrentState()) {
                KeyboardUtils.hideKeyboard((AppCompatActivity) getActivity());
                Toast.makeText(getActivity(),"Description is too long (maximum length is 650 characters)", Toast.LENGTH_LONG ).show();
            }
        }
        // Every entry with a matching hash gets the text; if none matches, nothing changes.
        for (final ReportWrapper.ReportPhotos rphoto : presenter.reportPhotoData){
            if (rphoto.getUuidHash().equals(uuidHash)){
                rphoto.setTitle(text);
            }
        }

    }

    @Override
    public void onTextFieldFocusChanged(EditText editText, boolean isFocus, int position) {
        // Removes any scroll still pending, so a quick change of focus scrolls only to the latest
        // field.
        editTextHandler.removeCallbacksAndMessages(null);
        editTextHandler.postDelayed(() -> {
            scrollToVisibleEditText(editText);
        }, 500);
    }
}
