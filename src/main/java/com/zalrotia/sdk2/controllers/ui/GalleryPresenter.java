/*
 * Keeps one shared record of which gallery screen is showing and which files the user has picked,
 * so both survive the gallery activity being rebuilt. Picked files are stored by file path. When a
 * new activity registers through setActivity and calls onActivityCreate, the stored state decides
 * which adapter is rebuilt, and stored picks are applied again to the fresh file list.
 * setSelectedFile updates the picks from each file's own flag and refreshes the activity's count.
 */
package com.zalrotia.sdk2.controllers.ui;

import androidx.lifecycle.LifecycleObserver;

import com.zalrotia.sdk2.activities.LvgFileGalleryActivity;
import com.zalrotia.sdk2.model.GalleryFile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryPresenter implements LifecycleObserver {

    /**
     * Created lazily by getInstance. destroy also empties the picks and drops the activity before
     * discarding it, while unregister only drops the reference.
     */
    private static GalleryPresenter presenter;
    /**
     * The activity is held weakly, so every use checks both the reference and get() for null.
     */
    private WeakReference<LvgFileGalleryActivity> activityWeakReference;
    /**
     * Key into the folder adapter's allFiles map. setMediaState sets it, and the folders and new
     * states reset it to null.
     */
    private String parentFolder;

    public static final int STATE_UNDEFINED = -1;
    public static final int STATE_NEW = 0;
    public static final int STATE_FOLDERS = 1;
    public static final int STATE_MEDIA = 2;
    public static final int STATE_DOCS = 3;

    /**
     * Holds one of the STATE_ constants. It is read and written only through the synchronized
     * accessors.
     */
    private int currentState = STATE_UNDEFINED;
    /**
     * Keyed by file path, so selecting the same path twice leaves one entry, and the count is the
     * number of distinct paths.
     */
    private HashMap<String, GalleryFile> selectedFiles;

    private GalleryPresenter() {
        selectedFiles = new HashMap<>();
    }

    public static void destroy() {
        if (presenter != null) {
            presenter.clearSelectedFiles();
            presenter.setActivity(null);
            presenter = null;
        }
    }

    public static GalleryPresenter getInstance() {
        if (presenter == null) {
            presenter = new GalleryPresenter();
        }
        return presenter;
    }

    public static void unregister() {
        presenter = null;
    }

    /**
     * Swaps in a new empty map. GalleryFile objects that were already flagged keep their own
     * selected flag.
     */
    public void clearSelectedFiles() {
        selectedFiles = new HashMap<>();
    }

    public synchronized int getCurrentState() {
        return currentState;
    }

    /**
     * Only the list is copied; the GalleryFile objects are shared, so flags set here also show in
     * the caller's list. Files are only ever flagged, never unflagged. For example, with paths a,
     * b, c and only b stored, only b gets selected.
     */
    public List<GalleryFile> getFilesAndUpdateSelect(List<GalleryFile> allFiles) {
        ArrayList<GalleryFile> files = new ArrayList<>(allFiles);
        for (GalleryFile file : files) {
            if (selectedFiles.containsKey(file.getFilePath()) && !file.isSelected()) {
                file.setSelected(true);
            }
        }
        return files;
    }

    public int getSelectedFilesCount() {
        return selectedFiles.size();
    }

    /**
     * Order follows HashMap iteration, not the order in which files were picked.
     */
    public List<GalleryFile> getSelectedGalleryFiles() {
        ArrayList<GalleryFile> uploadFiles = new ArrayList<>();
        if (selectedFiles.size() > 0) {
            for (Map.Entry<String, GalleryFile> entry : selectedFiles.entrySet()) {
                uploadFiles.add(entry.getValue());
            }
        }
        return uploadFiles;
    }

    /**
     * Returns quietly when no live activity is registered. STATE_UNDEFINED matches no case, so
     * nothing is rebuilt.
     */
    public void onActivityCreate() {
        if (activityWeakReference == null || activityWeakReference.get() == null) {
            return;
        }
        LvgFileGalleryActivity activity = activityWeakReference.get();
        int currentState = getCurrentState();
        switch (currentState) {
            case STATE_MEDIA:
                List<GalleryFile> files = getFilesAndUpdateSelect(activity.getFolderAdapter().allFiles
                        .get(parentFolder));
                activity.updateSelectCount();
                activity.makeMediaAdapter(files);
                break;

            case STATE_DOCS:
                List<GalleryFile> files1 = getFilesAndUpdateSelect(activity.getGenericFiles());
                activity.updateSelectCount();
                activity.makeDocsAdapter(files1);
                break;

            case STATE_FOLDERS:
            case STATE_NEW:
                parentFolder = null;
                activity.setFoldersAdapterToRecyclerView();
                break;

        }
    }

    public void setActivity(LvgFileGalleryActivity activity) {
        if (activity != null) {
            activityWeakReference = new WeakReference<>(activity);
        } else {
            activityWeakReference = null;
        }
    }

    public synchronized void setCurrentState(int currentState) {
        // Out-of-range values are stored as STATE_UNDEFINED, so 7 becomes -1.
        if (currentState < STATE_UNDEFINED || currentState > STATE_DOCS) {
            currentState = STATE_UNDEFINED;
        }

        this.currentState = currentState;
    }

    public void setMediaState(String parentFolder) {
        setCurrentState(STATE_MEDIA);
        this.parentFolder = parentFolder;
    }

    /**
     * The file's current flag decides whether its path is added or removed. The activity count is
     * refreshed after either.
     */
    public void setSelectedFile(GalleryFile file) {
        if (file != null && selectedFiles != null) {
            if (file.isSelected()) {
                selectedFiles.put(file.getFilePath(), file);
            } else if (!file.isSelected()) {
                selectedFiles.remove(file.getFilePath());
            }

            if (activityWeakReference != null && activityWeakReference.get() != null) {
                activityWeakReference.get().updateSelectCount();
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface GalleryState {
    }
}
