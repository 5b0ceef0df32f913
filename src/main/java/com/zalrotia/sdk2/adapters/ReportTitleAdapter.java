/*
 * Lists report photos, each with an editable title field, and passes typed titles back to the
 * caller. On bind the field shows the photo's own title. Any non-empty title held for the same
 * uuid hash in the presenter's reportPhotoData then overrides it. Each edit is reported to the
 * callback with the photo's uuid hash and also written into the photo object, while a per-holder
 * flag silences those reports during binding. Touches on the row post a ReportAdapterTouchEvent,
 * and taps on the field tell the callback about its focus and position.
 */
package com.zalrotia.sdk2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.event.ReportAdapterTouchEvent;
import com.zalrotia.sdk2.controllers.ui.ReportPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import restmodule.models.ticket.photos.Photo;
import restmodule.net.wrappers.ReportWrapper;

public class ReportTitleAdapter extends RecyclerView.Adapter<ReportTitleAdapter.ViewHolder> {
    private static final String TAG = "ReportTitleAdapter";
    private final ArrayList<Photo> photos;
    private final AdapterCallback callback;

    public ReportTitleAdapter(List<Photo> photos, AdapterCallback callback) {
        // The caller's list is kept, not copied, and must be an ArrayList or this cast throws
        // ClassCastException.
        this.photos = (ArrayList<Photo>) photos;
        this.callback = callback;
    }

    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public List<Photo> getItems() {
        return photos;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // For type-1 rows the divider is hidden at even positions and shown at odd ones, e.g.
            // position 0 hides it and position 3 shows it.
            boolean isEven = position % 2 == 0;
            holder.divider.setVisibility(isEven ? View.GONE : View.VISIBLE);
        }

        Photo photo = getItem(position);
        ImageUtils.loadPhotoImage(holder.ivPhoto, photo);

        // The setText calls below fire the TextWatcher, and with the flag off it does not report
        // these programmatic texts as user edits.
        holder.isTextChangeListenerEnabled = false;
        String title = (String) photo.getTitle();
        if (TextUtils.isEmpty(title)) {
            // An empty title shows the no_description string for type-1 rows and an empty field
            // otherwise.
            holder.etTitle.setText(holder.getItemViewType() == 1 ? LvgApplication.toString(R.string.no_description) : "");
        } else {
            holder.etTitle.setText(title);
            // A stored title is passed to the callback here, since the silenced watcher will not
            // report it.
            if (callback != null) callback.onTextChanged(photo.getUuidHash(), title);
        }

        if (callback != null
                && callback.getPresenter() != null
                && callback.getPresenter().reportPhotoData != null) {
            // Every entry is checked, so if several share this uuid hash, the last one with a
            // non-empty title wins; the cursor is placed at its end.
            for (ReportWrapper.ReportPhotos photo1 : callback.getPresenter().reportPhotoData) {
                if (photo1.getUuidHash().equals(photo.getUuidHash())) {
                    String fittedTitle = photo1.getTitle();
                    if (!TextUtils.isEmpty(fittedTitle)) {
                        holder.etTitle.setText(fittedTitle);
                        holder.etTitle.setSelection(fittedTitle.length());
                    }
                }
            }
        }
        // Re-enabled only after all programmatic setText calls, so later typing is reported again.
        holder.isTextChangeListenerEnabled = true;

        int lastIndex = getItemCount() - 1;
        // Only the last row shows the dummy view, e.g. with 5 photos only position 4.
        if (position == lastIndex)
            holder.dummy.setVisibility(View.VISIBLE);
        else
            holder.dummy.setVisibility(View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_title_adapter, parent, false);
        return new ViewHolder(view, this);
    }

    public void updateTitleForEach(ArrayList<ReportWrapper.ReportPhotos> data) {
        // Entries are keyed by uuid hash; when two share a hash, the later one wins.
        Map<String, ReportWrapper.ReportPhotos> reportPhotosHashMap = new HashMap<>();
        for (ReportWrapper.ReportPhotos reportPhotos : data) {
            reportPhotosHashMap.put(reportPhotos.getUuidHash(), reportPhotos);
        }
        // Photos without a match, or whose match maps to null, keep their title. Only the model
        // changes here, so visible rows show new titles once rebound.
        for (Photo photo : photos) {
            if (reportPhotosHashMap.containsKey(photo.getUuidHash())) {
                ReportWrapper.ReportPhotos value = reportPhotosHashMap.get(photo.getUuidHash());
                if (value != null) {
                    photo.setTitle(value.getTitle());
                }
            }
        }
    }

    public interface AdapterCallback {
        ReportPresenter getPresenter();

        void onTextFieldFocusChanged(EditText editText, boolean focused, int position);

        void onTextChanged(String uuid, String text);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivPhoto;
        private final TextView dummy;
        private final ImageView divider;
        private final EditText etTitle;
        private final Context context;
        private final ReportTitleAdapter adapter;
        private boolean isTextChangeListenerEnabled;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View itemView, final ReportTitleAdapter adapter) {
            super(itemView);

            this.adapter = adapter;
            context = itemView.getContext();
            dummy = itemView.findViewById(R.id.dummy);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            divider = itemView.findViewById(R.id.divider);
            etTitle = itemView.findViewById(R.id.etTitle);
            // Returns false so the touch still reaches the row's normal handling after the event
            // is posted.
            itemView.findViewById(R.id.reportRootTitleAdapter).setOnTouchListener((v, event) -> {
                EventBus.getDefault().post(new ReportAdapterTouchEvent());
                return false;
            });
            etTitle.setOnTouchListener((view, motionEvent) -> onEditTextTouch(view, motionEvent));
            etTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //ignore
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //ignore
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The callback hears only edits made while the flag is on, that is outside
                    // binding; the photo's title is updated either way, so a rebind shows the
                    // typed text.
                    if (adapter.callback != null) {
                        if (isTextChangeListenerEnabled) {
                            adapter.callback.onTextChanged(adapter.getItem(getAdapterPosition()).getUuidHash(), editable.toString());
                        }
                    }
                    isTextChangeListenerEnabled = false;
                    adapter.getItem(getAdapterPosition()).setTitle(editable.toString());
                    isTextChangeListenerEnabled = true;
                }
            });
        }

        private boolean onEditTextTouch(View view, MotionEvent motionEvent) {
            // Action 1 is MotionEvent.ACTION_UP.
            int actionMasked = motionEvent.getAction();
            // While the finger is down or moving, the parent is told not to intercept if the field
            // already has focus, so dragging inside a focused field does not scroll the list.
            if (actionMasked != 1) {
                view.getParent().requestDisallowInterceptTouchEvent(view.isFocused());
                return false;
            }
            // On release the parent may intercept again, and the callback gets the field, whether
            // it is focused, and the row position.
            view.getParent().requestDisallowInterceptTouchEvent(false);
            if (adapter.callback != null)
                adapter.callback.onTextFieldFocusChanged((EditText) view, view.isFocused(), getAdapterPosition());
            // Returning false lets the EditText still handle the touch itself, such as placing the
            // cursor.
            return false;
        }

        public Context getContext() {
            return context;
        }
    }
}
