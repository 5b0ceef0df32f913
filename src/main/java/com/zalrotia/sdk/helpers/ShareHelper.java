/*
 * Shares a link to the current demonstration through a system chooser, or shows an error alert
 * when sharing is not possible. actionShare needs a logged-in session and shouldPrepareUrl set;
 * failing either one picks the matching alert tag and message. When both hold, a mail-type send
 * intent carries the share text and subject, and explicit intents for matching installed messaging
 * apps are added to the chooser as initial entries.
 */
package com.zalrotia.sdk.helpers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.dialogs.LvgDialogs;
import com.zalrotia.sdk.preferences.SessionPrefs;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Supplies strings and the package manager, and is the context that starts the chooser or
     * shows alerts.
     */
    private AppCompatActivity activity;

    public ShareHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * When shouldPrepareUrl is true, this needs a current demonstration in CommonSingleton, since
     * its UUID forms the share URL. The alert title stays empty in both error cases.
     */
    public void actionShare(boolean shouldPrepareUrl) {
        String msgTitle = "";
        String errMsg = "";
        String dialogTag = "";
        if (SessionPrefs.isSession()) {
            if (shouldPrepareUrl) {
                StringBuilder url = new StringBuilder();
                url.append(activity.getString(R.string.message_share_link));
                url.append(CommonUtils.getShareUrl(CommonSingleton.getInstance().getDemonstration().getDemonstrationUUID()));

                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url.toString());
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.shared_email_subject));
                sendIntent.setType("message/rfc822");

                PackageManager pm = activity.getPackageManager();
                // The text/plain query finds apps to offer directly, even though the main intent
                // uses the message/rfc822 type.
                Intent preFilterIntent = new Intent(android.content.Intent.ACTION_SEND);
                preFilterIntent.setType("text/plain");

                final Intent received = Intent.createChooser(sendIntent, activity.getString(R.string.shared_title_share_select_method));

                String packageName;
                List<LabeledIntent> allIntents = new ArrayList<LabeledIntent>();
                List<ResolveInfo> appList = pm.queryIntentActivities(preFilterIntent, 0);

                for (ResolveInfo resInfo : appList) {
                    packageName = resInfo.activityInfo.packageName;
                    // Package names are matched by substring; an email app sets the package on the
                    // main send intent rather than getting its own entry.
                    if (packageName.contains("android.email")) {
                        sendIntent.setPackage(packageName);
                    } else if (packageName.contains("android.gm") || packageName.contains("android.mms") || packageName.contains("android.talk")) {
                        Intent temp = new Intent();
                        temp.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                        temp.setAction(Intent.ACTION_SEND);
                        temp.setType("text/plain");

                        if (packageName.contains("android.mms")) {
                            temp.putExtra(Intent.EXTRA_TEXT, url.toString());
                        } else if (packageName.contains("android.gm")) {
                            temp.putExtra(Intent.EXTRA_TEXT, url.toString());
                            temp.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.shared_email_subject));
                            temp.setType("message/rfc822");

                        } else if (packageName.contains("android.talk")) {
                            temp.putExtra(Intent.EXTRA_TEXT, url.toString());
                        }
                        allIntents.add(new LabeledIntent(temp, packageName, resInfo.loadLabel(pm), resInfo.icon));
                    }
                }
                LabeledIntent[] extraIntents = allIntents.toArray(new LabeledIntent[allIntents.size()]);
                // The labeled intents are listed in the chooser alongside the targets for the main
                // intent.
                received.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                activity.startActivity(received);
                return;
            } else {
                dialogTag = "AlertRunStream";
                errMsg = activity.getString(R.string.error_should_start_streaming_to_share);
            }
        } else {
            dialogTag = "AlertLogIn";
            errMsg = activity.getString(R.string.error_should_login_to_share);
        }

        LvgDialogs.showErrorAlert(activity, dialogTag, msgTitle, errMsg, null);
    }
}
