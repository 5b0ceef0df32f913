package com.zalrotia.sdk2.activities.starters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zalrotia.sdk.constants.ApplicationType;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.activities.LvgBaseClaimDetailActivity;
import com.zalrotia.sdk2.activities.OldSelfServiceMainActivity;
import com.zalrotia.sdk2.activities.SelfServiceMainActivity;

import restmodule.deeplink.BaseDeepLink;

public class StartClaimDetailActivity {

    /**
     * Extra with the server ticket id; the local claim id travels as EXTRA_LOCAL_ID.
     */
    public static final String EXTRA_TICKET_ID = "claimIdBundle";
    /**
     * Extra with the local claim id.
     */
    public static final String EXTRA_LOCAL_ID = "localClaimIdBundle";
    /**
     * Extra with the BaseDeepLink, added only when there is one.
     */
    public static final String EXTRA_DEEP_LINK = "deepLinkBundle";

    /**
     * The claim screen: the self-service main screen (Focus UI or standard) in the self-service
     * app, the inspector claim detail otherwise.
     */
    public static Class<?> getClaimDetailActivityClass() {
        // getLvgConf() is used without a null check here, so the config must already be set in
        // application type 5.
        if (ApplicationType.getApplicationType() == 5) {
            return CommonSingleton.getInstance().getLvgConf().isFocusUiEnabled()
                    ? SelfServiceMainActivity.class : OldSelfServiceMainActivity.class;
        }
        return LvgBaseClaimDetailActivity.class;
    }

    public static void starter(AppCompatActivity activity, int ticketId) {
        starter(activity, ticketId, null);
    }

    public static void starter(AppCompatActivity activity, int ticketId, BaseDeepLink baseDeepLink) {
        // The selected ticket id is set globally before the screen starts.
        Claims.setSelectCurrentTicketId(ticketId);
        Intent intent = new Intent(activity, getClaimDetailActivityClass());
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        if (baseDeepLink != null) {
            intent.putExtra(EXTRA_DEEP_LINK, baseDeepLink);
        }
        activity.startActivity(intent);
    }

    /**
     * Exactly one of the ids is set: the local id for a claim made offline, the remote id
     * otherwise.
     */
    public static void starter(FragmentActivity activity, Integer remoteId, Integer localId) {
        // A null activity starts nothing and selects nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, getClaimDetailActivityClass());
        // Neither id is required. A null id just leaves its extra out, and only the remote id
        // becomes the selected ticket.
        if (remoteId != null) {
            Claims.setSelectCurrentTicketId(remoteId);
            intent.putExtra(EXTRA_TICKET_ID, remoteId.intValue());
        }
        if (localId != null) {
            intent.putExtra(EXTRA_LOCAL_ID, localId.intValue());
        }
        activity.startActivity(intent);
    }
}
