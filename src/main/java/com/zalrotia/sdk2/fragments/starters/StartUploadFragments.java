package com.zalrotia.sdk2.fragments.starters;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalrotia.sdk2.fragments.LvgClaimsUploadFragment;
import com.zalrotia.sdk2.fragments.LvgSelfServiceUploadingFilesFragment;
import com.zalrotia.sdk2.fragments.LvgUploadFilesFragment;

public class StartUploadFragments {

    /**
     * @return new LvgClaimsUploadFragment instance
     */
    @NonNull
    public static LvgClaimsUploadFragment newClaimsInstance() {
        return new LvgClaimsUploadFragment();
    }


    /**
     * @return new LvgSelfServiceUploadingFilesFragment instance
     */
    @NonNull
    public static LvgUploadFilesFragment newFilesInstance() {
        // Declared as the base upload type so callers depend only on LvgUploadFilesFragment.
        return new LvgSelfServiceUploadingFilesFragment();
    }

    /**
     * Show the files upload fragment.
     *
     * @param manager  fragment manager
     * @param parentId the id of the parent control into which the fragment will be added
     */
    public static void startFiles(FragmentManager manager, @IdRes int parentId) {

        String tag = LvgUploadFilesFragment.TAG;

        // Reuse an existing fragment with the same tag, otherwise create a new one
        Fragment fragment = manager.findFragmentByTag(tag);

        if (null == fragment) {
            fragment = newFilesInstance();
        }

        manager
                .beginTransaction()
                .replace(parentId, fragment, tag)
                .commit();
    }
}
