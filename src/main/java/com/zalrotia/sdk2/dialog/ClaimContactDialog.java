/*
 * Shows a claim contact's type and name, with call, message and email actions that hand off to
 * other apps through intents. The constructor stores the context, fragment manager and contact,
 * and onCreate sets the fonts and labels and wires each box to its handler. Each action checks
 * that the contact has the needed phone or email, and shows the
 * contact_information_is_not_available toast if it does not. Of the three actions, only a call
 * that starts also dismisses the dialog.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;

import restmodule.models.ticket.Contact;

public class ClaimContactDialog extends Dialog {

    private Context mCtx;
    private FragmentManager fm;
    private Contact contact;

    public ClaimContactDialog(Context context, FragmentManager fm, Contact contact) {
        super(context);
        mCtx = context;
        this.fm = fm;
        this.contact = contact;
    }

    /**
     * The missing-phone check runs only when both fm and mCtx are set; in that case a null
     * contact, a null phone or an empty phone shows the toast and returns.
     */
    private void onCallClick(View callBox) {
        if (fm != null && mCtx != null) {
            if (contact == null ||
                    contact.getPhone() == null ||
                    contact.getPhone().isEmpty()) {
                Toast.makeText(mCtx,
                        mCtx.getString(R.string.contact_information_is_not_available),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // ACTION_DIAL fills in the dialer, as the customer contact dialog does.
        if (CommonUtils.isHasInternetConnection()) {
            // This runs only when CommonUtils reports a connection. Uri.fromParts puts the phone
            // into a tel: URI as its scheme-specific part, and the dialog closes once the dialer
            // is started.
            mCtx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact.getPhone(), null)));
            this.dismiss();
        } else {
            // Without a connection, a short toast appears and the dialog stays open, so the user
            // can try again.
            Toast.makeText(mCtx,
                    mCtx.getString(R.string.please_check_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an SMS compose screen through an smsto: URI with an empty preset body; the dialog
     * stays open afterward.
     */
    private void onMessageClick(View messageBox) {
        if (contact != null &&
                contact.getPhone() != null &&
                !contact.getPhone().isEmpty()) {
            Uri uri = Uri.parse("smsto:" + contact.getPhone());
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra("sms_body", "");
            this.getContext().startActivity(sendIntent);
        } else {
            Toast.makeText(mCtx,
                    mCtx.getString(R.string.contact_information_is_not_available),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Email goes through a chooser with an empty title, so the user picks the mail app; fromParts
     * builds the mailto: URI from the address.
     */
    private void onEmailClick(View emailBox) {
        if (contact != null &&
                contact.getEmail() != null &&
                !contact.getEmail().isEmpty()) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", contact.getEmail(), null));
            this.getContext().startActivity(Intent.createChooser(emailIntent, ""));
        } else {
            Toast.makeText(mCtx,
                    mCtx.getString(R.string.contact_information_is_not_available),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.claim_contact_dialog);

        TextView tvOne = (TextView) findViewById(R.id.estimator_tv);
        tvOne.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.helveticaneue_roman)));
        TextView tv2 = (TextView) findViewById(R.id.estimator_name);
        tv2.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.helveticaneue_roman)));

        // With a null contact, both labels keep whatever text the layout defines.
        if (contact != null) {
            // Only the first letter of the contact type is uppercased and the rest is kept as is;
            // for example, "estimator" becomes "Estimator: ".
            tvOne.setText(contact.getContactType().substring(0, 1).toUpperCase() + contact.getContactType().substring(1) + ": ");
            tv2.setText(contact.getFirstName() + " " + contact.getLastName());
        }

        // The three action labels use roboto_light, while the type and name row above uses
        // helveticaneue_roman.
        TextView tv = (TextView) findViewById(R.id.call_tv);
        tv.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));
        TextView tv4 = (TextView) findViewById(R.id.message_tv);
        tv4.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));
        TextView tv3 = (TextView) findViewById(R.id.email_tv);
        tv3.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));

        // Each listener passes its own box view to its handler, and the handlers don't read it.
        final View callBox = findViewById(R.id.call_box);
        callBox.setOnClickListener(v -> onCallClick(callBox));

        final View messageBox = findViewById(R.id.message_box);
        messageBox.setOnClickListener(v -> onMessageClick(messageBox));

        final View emailBox = findViewById(R.id.email_box);
        emailBox.setOnClickListener(v -> onEmailClick(emailBox));
    }
}
