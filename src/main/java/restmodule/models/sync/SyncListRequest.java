package restmodule.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a sync error report: the files that are not synchronized.
 */
public class SyncListRequest {

    /**
     * Starts empty, so a report with no files sends an empty array.
     */
    @Expose
    @SerializedName("files")
    public List<Sync> files = new ArrayList<>();
}
