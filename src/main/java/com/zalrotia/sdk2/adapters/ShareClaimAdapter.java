/*
 * Shows the people a claim is shared with in a ListView, one row per ShareResponse, with name,
 * email, avatar and a close box. Rows are recycled through a holder tagged on the view. The close
 * box hands its share to the owning fragment. deleteTicketShare removes every entry with the same
 * id from the adapter's own copy and refreshes the list.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.fragments.LvgSharesFragment;

import com.google.common.base.MoreObjects;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.ticket.shares.ShareResponse;

public class ShareClaimAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<ShareResponse> sharedData = new ArrayList<ShareResponse>();
	private LvgSharesFragment fragment;

	public ShareClaimAdapter(Context context, List<ShareResponse> sharedData, LvgSharesFragment fragment) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.fragment = fragment;
		this.context = context;
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not show here.
		this.sharedData.addAll(sharedData);
	}

	public void deleteTicketShare(ShareResponse response){
		List<ShareResponse> deleted = new ArrayList<ShareResponse>();
		// Matches are gathered first and removed afterwards, because removing from sharedData
		// inside this loop would throw ConcurrentModificationException.
		for(ShareResponse you: sharedData){
			if(you.getId() == response.getId()){
				deleted.add(you);
			}
		}
		for(ShareResponse del: deleted){
			sharedData.remove(del);
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public View mCloseBox;
		public CircleImageView icon;
		public TextView mEmail;
		public TextView mName;
	}

	private void init(ViewHolder holder, ShareResponse data, int position) {
		setData(holder, data, position);
	}

	private void initViews(ViewHolder holder, View view) {
		holder.mName = (TextView) view.findViewById(R.id.customerN);
		holder.mEmail = (TextView) view.findViewById(R.id.email);
		holder.mCloseBox = view.findViewById(R.id.close_box);
		holder.icon = (CircleImageView) view.findViewById(R.id.avatar_icon);

		holder.mName.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_roman) ));
		holder.mEmail.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_medium)));
	}

	private void setData(ViewHolder holder, ShareResponse data, int position) {
		// The label stays "Pending" unless the user and both names are present, e.g. a user with
		// only a first name still shows "Pending".
		String userName = "Pending";
		if (data.getUser() != null && data.getUser().getFirstName() != null && data.getUser().getLastName() != null) {
			userName = data.getUser().getFirstName() + " " + data.getUser().getLastName();
		}
		holder.mName.setText(userName);
		// With no user the default icon is set directly, so a recycled row does not keep an
		// earlier avatar.
		if(data.getUser() != null) {

			ImageUtils.loadSmallUserAvatar(holder.icon, data.getUser().getImageAvatar(), R.drawable.ic_user_vector);
		} else {
			holder.icon.setImageResource(R.drawable.ic_user_vector);
		}
		holder.mEmail.setText(MoreObjects.firstNonNull(data.getRecipientEmail(), ""));
		// A new listener on each bind replaces the one set for the row's previous share, so a tap
		// acts on the share now shown.
		holder.mCloseBox.setOnClickListener(new DeleteUserClickListener(data));
	}

	private final class DeleteUserClickListener  implements View.OnClickListener {
		private ShareResponse userShared;

		private DeleteUserClickListener(ShareResponse userShared) {
			this.userShared = userShared;
		}

		@Override
		public void onClick(View view) {
			// The adapter does not remove the entry itself; the share is handed to the fragment.
			fragment.deleteShareFromList(userShared);
		}
	}

	@Override
	public int getCount() {
		return sharedData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sharedData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift when an earlier entry is deleted.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated, its views are looked up and the holder is tagged onto it;
		// recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_share_claim, parent, false);
			holder = new ViewHolder();
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShareResponse data = sharedData.get(position);
		init(holder, data, position);

		return convertView;
	}

}
