/*
 * Holds an assistance payload made of guide steps, help text and a place, and offers static
 * helpers for two kinds of local persistence. Checklists are kept as one JSON map from model id to
 * a list of strings in a StoreBox preferences file: every read parses the whole map and every
 * store rewrites it. updateStoredModel instead replaces the assistance list on the current
 * ticket's locally stored details.
 */
package restmodule.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.ClaimDetails;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.ticket.TicketDetailed;

public class AssistanceModel {
    @SerializedName("guide")
    private List<Guide> guideList;

    @SerializedName("help")
    private Help help;

    @SerializedName("place")
    private String place;

    public AssistanceModel() {
    }

    /**
     * Saves null as the stored JSON. Gson parses null to null, so getAllStoredLists then returns
     * an empty map.
     */
    public static void clearAll() {
        StoreBox.create(LvgApplication.getContext(), Store.class).saveJson(null);
    }

    @NonNull
    public static HashMap<Long, List<String>> getAllStoredLists(@NonNull Context context) {
        Store store = StoreBox.create(context, Store.class);
        Type typeToken = getDefaultTypeToken();
        // The type token lets Gson rebuild the map's string keys as Long and its values as
        // List<String>.
        HashMap<Long, List<String>> hashMap = BaseModel.getGson().fromJson(store.getJson(), typeToken);
        // Gson gives null when nothing is stored, and this turns that into a fresh empty map, so
        // callers never receive null.
        return hashMap == null
                ? new HashMap<Long, List<String>>()
                : hashMap;
    }

    /**
     * Parsing with a raw HashMap class instead would leave string keys, and lookups by Long would
     * then miss.
     */
    private static Type getDefaultTypeToken() {
        return new TypeToken<HashMap<Long, List<String>>>() {
        }.getType();
    }

    @NonNull
    public static List<String> getStoredCheckList(@NonNull Context context, Long modelId) {
        // A null id shares slot 0 with id 0, so a null id and 0L return the same list.
        if (modelId == null) modelId = 0L;
        HashMap<Long, List<String>> hashMap = getAllStoredLists(context);
        // Absent and null entries both give a new empty list that is not stored; changes to it
        // persist only through storeCheckList.
        if (!hashMap.containsKey(modelId) || hashMap.get(modelId) == null) {
            return new ArrayList<>();
        }
        return hashMap.get(modelId);
    }

    public static void storeCheckList(@NonNull Context context, @NonNull List<String> checks, Long modelId) {
        modelId = modelId == null ? 0L
                : modelId;
        // This is a read-modify-write of the whole map. Lists stored for other ids are kept, and
        // an existing list for this id is replaced: storing [a] under 5 after [b] leaves only [a]
        // under 5.
        HashMap<Long, List<String>> hashMap = getAllStoredLists(context);
        hashMap.put(modelId, checks);
        Store store = StoreBox.create(context, Store.class);
        Type typeToken = getDefaultTypeToken();
        // Written with the same type token, so the read side can restore the Long keys.
        store.saveJson(BaseModel.getGson().toJson(hashMap, typeToken));
    }

    /**
     * Synchronized on the class, so two calls to this method cannot interleave their load and
     * save. It resolves CommonSingleton's current ticket id to a claim and loads that claim's
     * ticket details, returning without change when none are stored locally. Otherwise the
     * ticket's assistance list becomes a one-element list holding model, which drops any earlier
     * entries.
     */
    public static synchronized void updateStoredModel(AssistanceModel model) {
        Claims claim = Claims.getClaimById(CommonSingleton.getInstance().getCurrentTicketId().longValue());
        TicketDetailed ticket = ClaimDetails.fromLocal(claim.getTicketId());
        if (ticket == null) return;
        List<AssistanceModel> assistanceModels = new ArrayList<>();
        assistanceModels.add(model);
        ticket.setAssistanceModelList(assistanceModels);
        ClaimDetails.toLocal(ticket);
    }

    public List<Guide> getGuideList() {
        return guideList;
    }

    public Help getHelp() {
        return help;
    }

    public String getPlace() {
        return place;
    }

    /**
     * StoreBox implements this interface. Both methods use the SAVED_JSON key in the
     * ASSISTANCE_STORE preferences file, so saveJson overwrites what getJson returns, and saves
     * use apply mode.
     */
    @SaveOption(SaveMode.APPLY)
    @FilePreferences("ASSISTANCE_STORE")
    interface Store {
        @KeyByString("SAVED_JSON")
        String getJson();

        @KeyByString("SAVED_JSON")
        void saveJson(String json);
    }

    public static class Help {
        @SerializedName("title")
        private String title;

        @SerializedName("messages")
        private List<String> messages;

        public Help() {
        }

        public List<String> getMessages() {
            return messages;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One guide entry. Besides its own uid it records parent, backward and forward uids, and the
     * checked flag is its only field with a setter.
     */
    public static class Guide {
        @SerializedName("parent_uid")
        private String parent_uid;

        @SerializedName("uid")
        private String uid;

        @SerializedName("backward_uid")
        private String backward_uid;

        @SerializedName("forward_uid")
        private String forward_uid;

        @SerializedName("kind")
        private String kind;

        @SerializedName("key")
        private String key;

        @SerializedName("label")
        private String label;

        @SerializedName("title")
        private String title;

        /**
         * Read from the key checked, and false when that key is absent.
         */
        @SerializedName("checked")
        private boolean isChecked;

        public Guide() {
        }

        public String getBackward_uid() {
            return backward_uid;
        }

        public String getForward_uid() {
            return forward_uid;
        }

        public String getKey() {
            return key;
        }

        public String getKind() {
            return kind;
        }

        public String getLabel() {
            return label;
        }

        public String getParent_uid() {
            return parent_uid;
        }

        public String getTitle() {
            return title;
        }

        public String getUid() {
            return uid;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
