package com.zalrotia.sdk2.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.FileGalleryAdapter;
import com.zalrotia.sdk2.adapters.FoldersGalleryAdapter;
import com.zalrotia.sdk2.controllers.ui.GalleryPresenter;
import com.zalrotia.sdk2.helpers.SaveHelper;
import com.zalrotia.sdk2.model.GalleryFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks files of the device for a claim: pictures and videos by folder, or documents. The chosen
 * files are saved for upload (SaveHelper) as images, videos and generic attachments. The state and
 * the selection live in GalleryPresenter, so they survive recreation.
 */
public class LvgFileGalleryActivity extends LvgAbstractActivity {

    public static final String CONTENT_IMAGE = "file_image";
    public static final String CONTENT_VIDEO = "file_video";
    public static final String CONTENT_MEDIA = "file_media";
    public static final String CONTENT_DOCUMENT = "file_document";
    private static final String EXTRA_TICKET_ID = "ticketIdBundle";
    private static final String EXTRA_CONTENT_TYPE = "contentTypeBundle";
    private static final String EXTRA_PICTURE_TAG = "pictureTag";
    private static final int REQUEST_PERMISSIONS = 501;
    private int ticketId;
    private String contentType;
    private String pictureTag;
    private int elementWidth;
    private GalleryPresenter presenter;
    private RecyclerView recyclerView;
    private Button doneButton;
    private FoldersGalleryAdapter folderAdapter;
    private FileGalleryAdapter filesAdapter;
    private final List<GalleryFile> genericFiles = new ArrayList<>();

    public static void starter(AppCompatActivity activity, int ticketId, String contentType, String pictureTag) {
        Intent intent = new Intent(activity, LvgFileGalleryActivity.class);
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
        intent.putExtra(EXTRA_PICTURE_TAG, pictureTag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is -1.
        ticketId = getIntent().getIntExtra(EXTRA_TICKET_ID, -1);
        contentType = getIntent().getStringExtra(EXTRA_CONTENT_TYPE);
        // Without a content type both pictures and videos are listed.
        if (contentType == null) contentType = CONTENT_MEDIA;
        pictureTag = getIntent().getStringExtra(EXTRA_PICTURE_TAG);

        int columns = getResources().getInteger(R.integer.file_gallery_column_count);
        // Each grid cell takes an equal share of the screen width, e.g. 1080 px over 3 columns
        // gives 360 px. The column count must be at least 1.
        elementWidth = getResources().getDisplayMetrics().widthPixels / columns;
        int padding = CommonUtils.dpToPx(8);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        TextView cancel = new TextView(this);
        cancel.setText(R.string.cancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(v -> close());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> saveSelectedFiles());
        bar.addView(doneButton);
        root.addView(bar);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Only a fresh start resets the presenter. After recreation the state and the selection
        // are kept.
        if (savedInstanceState == null) {
            GalleryPresenter.destroy();
        }
        presenter = GalleryPresenter.getInstance();
        presenter.setActivity(this);
        // Needs both doneButton and the presenter, so it runs after both exist.
        updateSelectCount();

        String[] permissions = getReadPermissions();
        // Only the first permission is checked: images from API 33 on, storage below that.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    private static String[] getReadPermissions() {
        // From API 33 media reading uses READ_MEDIA_IMAGES and READ_MEDIA_VIDEO instead of
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // without the permission only the app's own files are listed
            loadFiles();
        }
    }

    /**
     * Reads the media store: pictures and videos grouped by their folder, documents in one list.
     */
    private void loadFiles() {
        // Rebuilds the folders and the document list on every call. Files come newest first.
        HashMap<String, ArrayList<GalleryFile>> folders = new HashMap<>();
        genericFiles.clear();
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        Uri uri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            // A null cursor leaves both lists empty. The column indexes follow the projection
            // order, so the two must change together.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows without a path, or whose file no longer exists on disk, are skipped.
                if (path == null || !new File(path).exists()) continue;
                int mediaType = cursor.getInt(6);
                GalleryFile file = new GalleryFile(false, path, cursor.getInt(0));
                file.setFileDisplayName(cursor.getString(2));
                file.setFileTitle(cursor.getString(3));
                file.setFileSize(String.valueOf(cursor.getLong(4)));
                file.setMimeType(cursor.getString(5));
                file.setMediaType(mediaType);
                file.setFileExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()));
                // Pictures count only for the image and media types, videos only for the video and
                // media types. Documents are collected for every content type.
                boolean isImage = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        && (CONTENT_IMAGE.equals(contentType) || CONTENT_MEDIA.equals(contentType));
                boolean isVideo = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        && (CONTENT_VIDEO.equals(contentType) || CONTENT_MEDIA.equals(contentType));
                if (isImage || isVideo) {
                    // Files without a parent path are grouped under the empty folder name.
                    String folder = file.getParentPath() == null ? "" : file.getParentPath();
                    if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<>());
                    folders.get(folder).add(file);
                } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE && isDocument(file.getMimeType())) {
                    genericFiles.add(file);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        folderAdapter = new FoldersGalleryAdapter(contentType, folders, elementWidth);
        folderAdapter.setAdapterClickListener(this::onFolderClicked);
        int state = presenter.getCurrentState();
        // Only an undefined or new state is replaced, so a recreated presenter keeps the open
        // folder or document view.
        if (state == GalleryPresenter.STATE_UNDEFINED || state == GalleryPresenter.STATE_NEW) {
            presenter.setCurrentState(CONTENT_DOCUMENT.equals(contentType) ? GalleryPresenter.STATE_DOCS : GalleryPresenter.STATE_FOLDERS);
        }
        presenter.onActivityCreate();
    }

    private static boolean isDocument(String mimeType) {
        // For example "application/pdf" and "text/plain" count as documents. A null type never
        // does.
        return mimeType != null && (mimeType.startsWith("application/") || mimeType.startsWith("text/"));
    }

    public FoldersGalleryAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public List<GalleryFile> getGenericFiles() {
        return genericFiles;
    }

    public void updateSelectCount() {
        int count = presenter.getSelectedFilesCount();
        // For example, 3 selected files give "OK (3)". With none the button shows plain OK and is
        // disabled.
        doneButton.setText(getString(android.R.string.ok) + (count > 0 ? " (" + count + ")" : ""));
        doneButton.setEnabled(count > 0);
    }

    public void makeMediaAdapter(List<GalleryFile> files) {
        setFilesAdapter(contentType, files);
    }

    public void makeDocsAdapter(List<GalleryFile> files) {
        setFilesAdapter(CONTENT_DOCUMENT, files);
    }

    private void setFilesAdapter(String type, List<GalleryFile> files) {
        filesAdapter = new FileGalleryAdapter(type, elementWidth);
        filesAdapter.add(files);
        filesAdapter.setAdapterClickListener(this::onFileClicked);
        recyclerView.setAdapter(filesAdapter);
    }

    public void setFoldersAdapterToRecyclerView() {
        recyclerView.setAdapter(folderAdapter);
    }

    private void onFolderClicked(int position) {
        // Positions outside the adapter, such as -1, are ignored.
        if (position < 0 || position >= folderAdapter.getItemCount()) return;
        presenter.setMediaState(folderAdapter.getParentFolderByPosition(position));
        presenter.onActivityCreate();
    }

    private void onFileClicked(int position) {
        if (position < 0 || position >= filesAdapter.getItemCount()) return;
        presenter.setSelectedFile(filesAdapter.setSelectFileAtPosition(position));
    }

    /**
     * The chosen files are saved in three groups, as their attachment types differ.
     */
    private void saveSelectedFiles() {
        // Anything that is neither a picture nor a video is saved as a generic attachment.
        ArrayList<GalleryFile> images = new ArrayList<>();
        ArrayList<GalleryFile> videos = new ArrayList<>();
        ArrayList<GalleryFile> documents = new ArrayList<>();
        for (GalleryFile file : presenter.getSelectedGalleryFiles()) {
            if (file.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                images.add(file);
            } else if (file.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                videos.add(file);
            } else {
                documents.add(file);
            }
        }
        Claims claim = Claims.getClaimById(ticketId);
        save(images, claim, "image");
        save(videos, claim, "video");
        save(documents, claim, "generic");
        // Closing drops the presenter's selection, so it comes after the three lists have been
        // filled and their savers started.
        close();
    }

    private void save(ArrayList<GalleryFile> files, Claims claim, String fileType) {
        // An empty group starts no saver. Each non-empty group gets its own SaveHelper.
        if (files.isEmpty()) return;
        Intent data = new Intent();
        data.putParcelableArrayListExtra("files", files);
        data.putExtra("pictureTag", pictureTag);
        // Without a claim for the id, the local claim id is left out.
        if (claim != null) data.putExtra("local_claim_id", claim.getId());
        new SaveHelper(data, getApplicationContext(), claim, fileType).start();
    }

    private void close() {
        // The state is dropped however the picker closes: cancel, done or back.
        GalleryPresenter.destroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from an open folder returns to the folder list. Anywhere else it leaves the picker.
        if (presenter.getCurrentState() == GalleryPresenter.STATE_MEDIA) {
            presenter.setCurrentState(GalleryPresenter.STATE_FOLDERS);
            presenter.onActivityCreate();
        } else {
            close();
        }
    }
}
