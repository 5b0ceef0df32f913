/*
 * Keeps two lists of ticket ids, most recent first: one for claim history and one for search
 * history. Each is stored as a JSON string in StoreBox-backed shared preferences. updateHistory
 * moves an id to the front and trims the list to 25. loadClaimsHistoryList maps the stored ids to
 * claims from Claims.getClaims(false), and clearHistory writes an empty list. Any Type other than
 * USER_CLAIM_HISTORY reads and writes the search entry.
 */
package com.zalrotia.sdk2.common;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk2.utils.LvgSharedPrefs;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.orange_box.storebox.StoreBox;

public class LvgHistory {

    public enum Type {
        USER_CLAIM_HISTORY,
        USER_SEARCH_HISTORY,
    }

    /**
     * Upper bound on stored ids per list, enforced only in updateHistory.
     */
    private static final int CLAIMS_CACHE_LIMIT = 25;

    /**
     * Gson skips final, transient and static fields; the date format applies only to date fields,
     * and the lists stored here hold integers.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .create();

    public static void clearHistory(Context context, Type type) {
        saveClaimsHistoryList(context, new ArrayList<>(), type);
    }

    private static LvgSharedPrefs getLvgSharedPrefs(@NonNull Context context) {
        return StoreBox.create(context, LvgSharedPrefs.class);
    }

    /**
     * Returns null only when the stored JSON parses to null; a missing entry yields an empty id
     * list and so an empty result.
     */
    @Nullable
    public static List<Claims> loadClaimsHistoryList(@NonNull Context context, @NonNull Type type) {
        ArrayList<Integer> claimTicketIdList = loadTicketsIDList(context, type);

        if (claimTicketIdList != null) {
            List<Claims> allUserClaims = Claims.getClaims(false);
            List<Claims> allSelectedClaims = new ArrayList<>();

            // Indexing claims by ticket id makes each lookup of a stored id a binary search rather
            // than a scan of every claim.
            SparseArray<Claims> sparseArray = new SparseArray<>();
            for (Claims claim : allUserClaims) {
                sparseArray.append(claim.getTicketId(), claim);
            }

            // Results follow the stored id order, most recent first; null ids and ids with no
            // matching claim are dropped.
            for (Integer ticketId : claimTicketIdList) {
                if (ticketId != null) {
                    Claims claims = sparseArray.get(ticketId);
                    if (claims != null) {
                        allSelectedClaims.add(claims);
                    }
                }
            }

            return allSelectedClaims;
        }

        return null;
    }

    @Nullable
    private static ArrayList<Integer> loadTicketsIDList(@NonNull Context context, @NonNull Type type) {
        String geobeShColaims;
        Type user_claim_history = Type.USER_CLAIM_HISTORY;
        LvgSharedPrefs sharedPrefs = getLvgSharedPrefs(context);

        if (type == user_claim_history) {
            geobeShColaims = sharedPrefs.getClaimHistory();
        } else {
            geobeShColaims = sharedPrefs.getSearchHistory();
        }

        // A missing preference entry gives an empty list rather than null.
        if (geobeShColaims != null) {
            java.lang.reflect.Type listWithIDs = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            return gson.fromJson(geobeShColaims, listWithIDs);
        } else {
            return new ArrayList<>();
        }
    }

    private static void saveClaimsHistoryList(@NonNull Context context, @NonNull ArrayList<Integer> ticketIdsList, @NonNull Type type) {
        ArrayList<Integer> listWithIDsToSave = new ArrayList<>(ticketIdsList);

        java.lang.reflect.Type listWithIDs = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        String jsonListWithID = gson.toJson(listWithIDsToSave, listWithIDs);

        Type userClaimHistory = Type.USER_CLAIM_HISTORY;
        LvgSharedPrefs sharedPrefs = getLvgSharedPrefs(context);

        if (type == userClaimHistory) {
            sharedPrefs.setClaimHistory(jsonListWithID);
        } else {
            sharedPrefs.setSearchHistory(jsonListWithID);
        }
    }

    /**
     * Example: stored [7, 3, 9] and ticketID 3 gives [3, 7, 9]; remove gets an Integer, so it
     * removes the first matching element, not the element at index 3.
     */
    public static void updateHistory(Context context, Integer ticketID, Type type) {
        ArrayList<Integer> idList = loadTicketsIDList(context, type);

        ArrayList<Integer> listWithIDsToSave = new ArrayList<>();
        listWithIDsToSave.add(ticketID);

        // idList is null only when the stored JSON parses to null; then only the new id is saved.
        if (idList != null) {
            idList.remove(ticketID);
            listWithIDsToSave.addAll(idList);

            // With 25 stored ids and a new one, the list reaches 26 and the oldest id at the end
            // is dropped.
            if (listWithIDsToSave.size() > CLAIMS_CACHE_LIMIT) {
                List<Integer> sub_list = listWithIDsToSave.subList(0, CLAIMS_CACHE_LIMIT);
                listWithIDsToSave = new ArrayList<>(sub_list);
            }
        }

        saveClaimsHistoryList(context, listWithIDsToSave, type);
    }
}
