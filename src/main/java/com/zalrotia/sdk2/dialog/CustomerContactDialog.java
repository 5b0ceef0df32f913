/*
 * Shows the ticket's customer name with call, message and email actions, reusing the
 * claim_contact_dialog layout. The constructor stores the context, fragment manager and customer.
 * onCreate sets the fonts, a fixed "Customer: " label and the name, then wires each box to its
 * handler. Each handler launches another app through an intent or shows the
 * contact_information_is_not_available toast, and none of them dismisses the dialog.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;

import restmodule.models.ticket.Customer;

public class CustomerContactDialog extends Dialog {

    private Context mCtx;
    private FragmentManager fm;
    private Customer contact;

    public CustomerContactDialog(Context context, FragmentManager fm, Customer contact) {
        super(context);
        mCtx = context;
        this.fm = fm;
        this.contact = contact;
    }

    /**
     * The check runs only when fm and mCtx are both set. It stops on a null contact or a null
     * phone, but an empty phone is passed on to the dialer.
     */
    private void onCallClick(View callBox) {
        if (fm != null && mCtx != null) {
            if (contact == null ||
                    contact.getPhone() == null) {
                Toast.makeText(mCtx,
                        mCtx.getString(R.string.contact_information_is_not_available),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Unlike the claim dialog, this makes no connectivity check and leaves the dialog open
        // after the dialer starts.
        mCtx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                "tel", contact.getPhone(), null)));
    }

    private void onMessageClick(View messageBox) {
        // A null contact falls through to the unavailable toast.
        // TextUtils.isEmpty treats both null and "" as missing.
        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            // The number is appended to smsto: as given, and the empty sms_body extra opens the
            // compose screen with no text.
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

    private void onEmailClick(View emailBox) {
        // As with messages, a null contact or a missing email shows the unavailable toast.
        if (contact != null && !TextUtils.isEmpty(contact.getEmail())) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", contact.getEmail(), null));
            // The chooser has an empty title, so the user picks which mail app handles the mailto:
            // intent.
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
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.claim_contact_dialog);

        TextView tvOne = (TextView) findViewById(R.id.estimator_tv);
        tvOne.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.helveticaneue_roman)));
        TextView tv2 = (TextView) findViewById(R.id.estimator_name);
        tv2.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.helveticaneue_roman)));

        // With a null customer, the label and name keep the layout's own text.
        if (contact != null) {
            tvOne.setText("Customer: ");
            tv2.setText(contact.getFirstName() + " " + contact.getLastName());
        }

        // The action labels use roboto_light, while the customer row uses helveticaneue_roman.
        TextView tv = (TextView) findViewById(R.id.call_tv);
        tv.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));
        TextView tv4 = (TextView) findViewById(R.id.message_tv);
        tv4.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));
        TextView tv3 = (TextView) findViewById(R.id.email_tv);
        tv3.setTypeface(LvgBaseApplication.getTypeface(mCtx, mCtx.getString(R.string.roboto_light)));

        // Each listener hands its box to the handler, and the handlers ignore that view.
        final View callBox = findViewById(R.id.call_box);
        callBox.setOnClickListener(v -> onCallClick(callBox));

        final View messageBox = findViewById(R.id.message_box);
        messageBox.setOnClickListener(v -> onMessageClick(messageBox));

        final View emailBox = findViewById(R.id.email_box);
        emailBox.setOnClickListener(v -> onEmailClick(emailBox));
    }
}
