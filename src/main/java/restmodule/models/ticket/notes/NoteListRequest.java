package restmodule.models.ticket.notes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a bulk note upload, also kept as the queued notes of an offline sync task.
 */
public class NoteListRequest {

    /**
     * Made once and shared; the anonymous TypeToken subclass records the type Gson needs to read a
     * stored task back.
     */
    private static final Type sType = new TypeToken<NoteListRequest>(){}.getType();

    public static Type getReflectType() {
        return sType;
    }

    @Expose
    @SerializedName("notes")
    public List<Note> notes = new ArrayList<>();
}
