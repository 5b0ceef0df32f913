/*
 * Decides whether a claim's custom EULA text must be shown and records that the user accepted it.
 * The text comes from the local Claims record. Acceptance is kept in a preferences file as two
 * JSON lists: accepted claim IDs and hash codes of accepted texts. Every public method treats
 * claim ID 0 as the current ticket from CommonSingleton when one is set. checkCustomEulaChanged
 * combines the text, configuration and acceptance checks.
 */
package com.zalrotia.sdk2.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.orange_box.storebox.StoreBox;
import net.orange_box.storebox.annotations.method.KeyByString;
import net.orange_box.storebox.annotations.option.SaveOption;
import net.orange_box.storebox.annotations.type.FilePreferences;
import net.orange_box.storebox.enums.SaveMode;

import restmodule.models.BaseModel;

public class CustomEulaHelper {

    /**
     * StoreBox builds the implementation. The annotations name the preferences file, the key
     * shared by each getter/setter pair and the apply save mode.
     */
    @SaveOption(SaveMode.APPLY)
    @FilePreferences("EULA_STORE")
    private interface EulaStore {
        @KeyByString("LIST_ACCEPTED_EULA_CLAIMS")
        String getListAcceptedClaims();

        @KeyByString("LIST_ACCEPTED_EULA_TEXTS")
        String getListAcceptedTexts();

        @KeyByString("LIST_ACCEPTED_EULA_CLAIMS")
        void setListAcceptedClaims(String value);

        @KeyByString("LIST_ACCEPTED_EULA_TEXTS")
        void setListAcceptedTexts(String value);
    }

    /**
     * Created on first use by getStore, not at class load.
     */
    private static EulaStore store;

    /**
     * Check that user is able to get to the screen with custom text
     */
    public static boolean checkCustomEulaChanged(long claimId) {
        // ID 0 falls back to the current ticket. If no current ticket is set, 0 is looked up as
        // is.
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claimId = CommonSingleton.getInstance().getCurrentTicketId();
        }
        // An empty or missing text returns false before the configuration or the stored
        // acceptances are read.
        if (TextUtils.isEmpty(getTextOfCustomEula(claimId))) {
            return false;
        } else if (isCustomEulaEnabledForClaim(claimId) && !isCustomEulaForClaimAccepted(claimId)) {
            return true;
        }
        return false;
    }

    public static void clearAllStoredLists() {
        // Nulling both keys makes later reads see nothing stored: the acceptance check returns
        // false and the list readers start from an empty list.
        getStore().setListAcceptedTexts(null);
        getStore().setListAcceptedClaims(null);
    }

    @NonNull
    private static List<String> getListAcceptedTexts() {
        List<String> list = new ArrayList<>();
        // Nothing stored yields an empty list instead of null, matching @NonNull.
        String preferenceCrudeList = getStore().getListAcceptedTexts();
        if (!TextUtils.isEmpty(preferenceCrudeList) && !preferenceCrudeList.equals("")) {
            list = BaseModel.getGson().fromJson(preferenceCrudeList, getTypeListAcceptedTexts());
        }
        return list;
    }

    @NonNull
    private static EulaStore getStore() {
        if (store == null) {
            // Uses the application context, so the store can outlive any activity.
            store = StoreBox.create(LvgApplication.getContext(), EulaStore.class);
        }
        return store;
    }

    /**
     * Get text of custom EULA for the claim
     *
     * @param claimId - claim to search
     * @return custom EULA text (if exists)
     */
    public static String getTextOfCustomEula(long claimId) {
        Claims claim;
        // Resolves the ID the same way as the public checks. A claim missing from the database
        // yields null, which callers treat like an empty text.
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claim = Claims.getClaimById(CommonSingleton.getInstance().getCurrentTicketId());
        } else {
            claim = Claims.getClaimById(claimId);
        }
        if (claim == null) {
            return null;
        } else {
            return claim.getCustomEula();
        }
    }

    private static Type getTypeListAcceptedClaims() {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds Long elements.
        // This lets contains(claimId) match the boxed long.
        return new TypeToken<List<Long>>() {
        }.getType();
    }

    private static Type getTypeListAcceptedTexts() {
        return new TypeToken<List<String>>() {
        }.getType();
    }

    /**
     * Is custom EULA needs to be shown
     * @param claimId ID of claim to check
     * @return is not empty or null
     */
    private static boolean isClaimHasCustomEulaText(long claimId) {
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claimId = CommonSingleton.getInstance().getCurrentTicketId();
        }
        String textOfEula = getTextOfCustomEula(claimId);
        if (!TextUtils.isEmpty(textOfEula)) {
            return true;
        }
        return false;
    }

    /**
     * Check that custom EULA handling is enabled and the claim has a custom text
     */
    public static boolean isCustomEulaEnabledForClaim(long claimId) {
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claimId = CommonSingleton.getInstance().getCurrentTicketId();
        }
        // Both the global configuration flag and a non-empty text are required. The text check
        // resolves ID 0 again on its own.
        return CommonSingleton.getInstance().getLvgConf().isCustomEulaHandlingEnabled()
                && CustomEulaHelper.isClaimHasCustomEulaText(claimId);
    }

    /**
     * Is user has already accepted the custom text for the claim
     */
    public static boolean isCustomEulaForClaimAccepted(long claimId) {
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claimId = CommonSingleton.getInstance().getCurrentTicketId();
        }
        Gson gson = BaseModel.getGson();
        String preferenceCrudeList = getStore().getListAcceptedClaims();
        List<Long> list = null;
        // Nothing stored means no claim has been accepted. Otherwise the JSON list is searched:
        // stored "[3,7]" with claim 7 gives true.
        if (!TextUtils.isEmpty(preferenceCrudeList)) {
            list = gson.fromJson(preferenceCrudeList, getTypeListAcceptedClaims());
        } else {
            return false;
        }
        return list.contains(claimId);
    }

    /**
     * Set custom EULA for claim as accepted. If user has accepted this yet but the text was not changed - not adds text to list again
     */
    public static void setCustomEulaForClaimAsAccepted(long claimId) {
        if (claimId == 0 && CommonSingleton.getInstance().getCurrentTicketId() != null) {
            claimId = CommonSingleton.getInstance().getCurrentTicketId();
        }
        // Reads, updates and writes back the claim ID list. An ID already present is not added
        // again and nothing is written.
        List<Long> listClaims = new ArrayList<>();
        Gson gson = BaseModel.getGson();
        Type typeClaims = getTypeListAcceptedClaims();
        EulaStore preferences = getStore();
        String preferenceCrudeListClaims = preferences.getListAcceptedClaims();
        if (!TextUtils.isEmpty(preferenceCrudeListClaims) && !preferenceCrudeListClaims.equals("")) {
            listClaims = gson.fromJson(preferenceCrudeListClaims, typeClaims);
        }
        if (!listClaims.contains(claimId)) {
            listClaims.add(claimId);
            preferences.setListAcceptedClaims(gson.toJson(listClaims, typeClaims));
        }
        // The texts list is kept separately from the claim list and is only written when a new
        // hash is added.
        List<String> listTexts = new ArrayList<>();
        Type typeTexts = getTypeListAcceptedTexts();
        String preferenceCrudeListTexts = preferences.getListAcceptedTexts();
        if (!TextUtils.isEmpty(preferenceCrudeListTexts) && !preferenceCrudeListTexts.equals("")) {
            listTexts = gson.fromJson(preferenceCrudeListTexts, typeTexts);
        }
        String customTextEula = getTextOfCustomEula(claimId);
        if (!TextUtils.isEmpty(customTextEula)) {
            // Stores the text's hashCode as a string rather than the text itself. A changed text
            // adds a new entry, while its claim ID stays listed once.
            customTextEula = "" + customTextEula.hashCode();
            if (!listTexts.contains(customTextEula)) {
                listTexts.add(customTextEula);
                preferences.setListAcceptedTexts(BaseModel.getGson().toJson(listTexts, typeTexts));
            }
        }
    }


}
