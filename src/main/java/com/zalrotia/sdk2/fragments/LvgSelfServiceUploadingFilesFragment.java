/*
 * Upload-files list that shows every file currently uploading and ignores preview taps.
 */
package com.zalrotia.sdk2.fragments;

import com.activeandroid.Model;
import com.zalrotia.sdk.db.model.UploadFiles;

import java.util.ArrayList;
import java.util.List;

public class LvgSelfServiceUploadingFilesFragment extends LvgUploadFilesFragment {

    /*
      Preview clicking does nothing.
     */
    @Override
    public void onPreviewClicked(Model syncingModel) {

    }

    @Override
    protected List<Model> selectUploadFiles() {
        // Copied into a new ArrayList so the list can be returned with the wider Model element
        // type.
        return new ArrayList<>(UploadFiles.getAllUploadingFilesList());
    }
}
