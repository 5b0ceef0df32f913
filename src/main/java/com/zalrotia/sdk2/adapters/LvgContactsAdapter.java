/*
 * Lists contacts as cards with an avatar, a type label, name, company, and call and e-mail
 * buttons. Each bound holder is tracked in actualHolders until it is recycled, so
 * setVoipButtonColor can retint the call buttons on screen at once, while isAllCallsEnabled keeps
 * later binds consistent with that choice. Call and e-mail taps are forwarded as the bound Contact
 * to the registered OnItemActionListener.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.Contact;

public class LvgContactsAdapter extends RecyclerView.Adapter<LvgContactsAdapter.ViewHolder> {


    /**
     * Backing list for the rows; it is replaced as a whole by add rather than appended to.
     */
    private final List<Contact> contracts = new ArrayList<>();


    /**
     * Despite its name, this discards the current contacts before adding the new ones, then
     * redraws all rows.
     */
    public void add(List<Contact> items) {
        contracts.clear();
        contracts.addAll(items);
        notifyDataSetChanged();
    }


    public void clear() {
        contracts.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return contracts.size();
    }


    public boolean isEmpty() {
        return contracts.isEmpty();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Registers the holder so a later setVoipButtonColor call reaches it while it is on
        // screen.
        actualHolders.add(holder);
        Contact contractItem = contracts.get(position);
        if (null != contractItem) {
            clearHolder(holder);
            ImageUtils.loadSmallUserAvatar(holder.contractorAvatar, contractItem.getUserProfile(), R.drawable.layer_simple_user_account, R.drawable.layer_simple_user_account);
            // Contact types are matched case-insensitively against the three known constants to
            // choose the label string.
            if (Contact.ADJUSTER.equalsIgnoreCase(contractItem.getContactType())) {
                holder.contractorType.setText(holder.contractorType.getContext().getString(R.string.adjuster));
            } else if (Contact.ESTIMATOR.equalsIgnoreCase(contractItem.getContactType())) {
                holder.contractorType.setText(holder.contractorType.getContext().getString(R.string.estimator));
            } else if (Contact.OWNER.equalsIgnoreCase(contractItem.getContactType())) {
                holder.contractorType.setText(holder.contractorType.getContext().getString(R.string.point_of_contact));
            }

            holder.contractorName.setText(TextFormatterUtils.contactDisplayedName(contractItem));
            holder.contractorCompany.setText(contractItem.getTenantName());
            // New listeners are created on each bind, so a tap reports the contact currently bound
            // to this holder, not one from before recycling.
            holder.contractorCall.setOnClickListener(new CallClickListener(contractItem));
            holder.contractorEmail.setOnClickListener(new MailClickListener(contractItem));
            // A new bind applies the last state set through setVoipButtonColor, which defaults to
            // enabled.
            int color = isAllCallsEnabled ? R.color.call_color : R.color.gray_light_light_color;
            holder.contractorCall.setBackgroundTintList(ContextCompat.getColorStateList(holder.getContext(), color));
        }
    }


    public class MailClickListener implements View.OnClickListener {

        Contact contact;


        public MailClickListener(Contact contact) {
            this.contact = contact;
        }


        @Override
        public void onClick(View view) {
            // The listener is read at tap time, and taps are ignored while none is set.
            if (null != mItemActionListener) {
                mItemActionListener.onEmailSend(contact);
            }
        }
    }


    public class CallClickListener implements View.OnClickListener {

        Contact contact;


        public CallClickListener(Contact contact) {
            this.contact = contact;
        }


        @Override
        public void onClick(View view) {
            if (null != mItemActionListener) {
                mItemActionListener.onVoipCall(contact);
            }
        }
    }


    @Override
    public LvgContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.claim_contract_big_item, parent, false);
        return new LvgContactsAdapter.ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        private Context context;

        protected CircleImageView contractorAvatar;
        protected TextView contractorType;
        protected TextView contractorName;
        protected TextView contractorCompany;
        protected View contractorCall;
        protected View contractorEmail;


        public ViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.contractorAvatar = itemView.findViewById(R.id.contractorAvatar);
            this.contractorType = itemView.findViewById(R.id.contractorType);
            this.contractorName = itemView.findViewById(R.id.contractorName);
            this.contractorCompany = itemView.findViewById(R.id.contractorCompany);
            this.contractorCall = itemView.findViewById(R.id.contractorCall);
            this.contractorEmail = itemView.findViewById(R.id.contractorEmail);
            TypefaceUtils.setTypeface(R.string.helveticaneue_roman, new TextView[]{contractorType, contractorName, contractorCompany});
        }


        /**
         * @return the Context of the item view
         */
        public Context getContext() {
            return context;
        }
    }


    private void clearHolder(ViewHolder holder) {
    }


    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Dropping recycled holders keeps setVoipButtonColor from retinting views that no longer
        // show a contact.
        if(actualHolders.contains(holder)){
            actualHolders.remove(holder);
        }
        super.onViewRecycled(holder);
    }


    /**
     * Holders bound and not yet recycled, in bind order.
     */
    private final List<ViewHolder> actualHolders = new ArrayList<>();
    private OnItemActionListener mItemActionListener;
    private boolean isAllCallsEnabled = true;


    public void setOnItemActionListener(OnItemActionListener mItemActionListener) {
        this.mItemActionListener = mItemActionListener;
    }


    /**
     * Stores the flag for future binds and immediately retints the call button of every holder
     * currently tracked.
     */
    public void setVoipButtonColor(boolean isVoipEnabled){
        isAllCallsEnabled = isVoipEnabled;
        for (ViewHolder actualHolder : actualHolders) {
            int color = isVoipEnabled ? R.color.call_color : R.color.gray_light_light_color;
            actualHolder.contractorCall.setBackgroundTintList(ContextCompat.getColorStateList(actualHolder.getContext(), color));
        }
    }


    /**
     * Receives the contact behind the call or e-mail button that was tapped.
     */
    public interface OnItemActionListener {


        void onVoipCall(Contact contact);


        void onEmailSend(Contact contact);
    }
}
