/*
 * Lists the shares of one ticket and lets the user delete one. newInstance sets the ticket id.
 * When the host is a LvgShareActivity, onViewCreated replaces that id with the activity's ticket
 * id and then requests the shares. Replies come back as sticky network events matched by request
 * id. A list reply appends to usersShared and rebinds the ListView, and a delete reply removes the
 * share remembered in shareForDelete. Each request shows the spinner, and only its reply dismisses
 * it.
 */
package com.zalrotia.sdk2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.activities.LvgShareActivity;
import com.zalrotia.sdk2.adapters.ShareClaimAdapter;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.NetMetaData;
import restmodule.models.ticket.shares.ShareResponse;

public class LvgSharesFragment extends BaseFragment {

  private ListView sharedLv;
  private int claimId;
  /**
   * Every adapter built here gets this same list instance, so clearing it or appending to it
   * changes the rows that adapter shows.
   */
  private List<ShareResponse> usersShared = new ArrayList<>();
  private ShareClaimAdapter shareClaimAdapter;
  /**
   * Holds the share whose delete request is pending, so the reply can tell the adapter which row
   * to remove. Only one share is held at a time.
   */
  private ShareResponse shareForDelete;

  public static LvgSharesFragment newInstance(int ticketId) {
    LvgSharesFragment fragment = new LvgSharesFragment();
    fragment.setClaimId(ticketId);
    return fragment;
  }

  @Override public void onBackAction() {

  }

  public int getClaimId() {
    return claimId;
  }

  public void setClaimId(int claimId) {
    this.claimId = claimId;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_share_claim, container, false);
    sharedLv = (ListView) rootView.findViewById(R.id.shared_lv);
    // The list is cleared when the view is rebuilt, so rows from an earlier load are not shown
    // again before the next reply is appended.
    usersShared.clear();
    shareClaimAdapter = new ShareClaimAdapter(getContext(), usersShared, this);
    sharedLv.setAdapter(shareClaimAdapter);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getActivity() != null && getActivity() instanceof LvgShareActivity) {
      claimId = ((LvgShareActivity) getActivity()).getTicketId();
    }
    getShares(claimId);
  }

  /**
   * get all shares from server
   *
   * @param claimId ticket id
   */
  public void getShares(int claimId) {
    // With no connection, nothing is requested and no spinner appears, so the list keeps its
    // current contents.
    if (CommonUtils.isHasInternetConnection()) {
      showSpinnerDialog();
      getNet().getTicketShares(new NetMetaData(ReqId.GET_SHARE_TICKET, hashCode), claimId);
    }
  }

  /**
   * The share is stored before the request goes out, so the delete reply can find it. Unlike
   * getShares, this method does not check the connection first.
   */
  public void deleteShareFromList(ShareResponse shareResponse){
      shareForDelete = shareResponse;
      showSpinnerDialog();
      getNet().deleteTicketShare(new NetMetaData(ReqId.DELETE_SHARE_TICKET, hashCode), shareResponse.getId());
  }

  @Override protected void onNewStickyNetEvent(NetEvent event) {
    switch (event.getMetaData().getRequestId()) {
      case ReqId.GET_SHARE_TICKET:
        List<ShareResponse> list = (List<ShareResponse>) event.getPayload();
        // Rows are appended, not replaced. Clearing the list happens only in onCreateView.
        usersShared.addAll(list);
        shareClaimAdapter = new ShareClaimAdapter(getActivity(), usersShared, this);
        sharedLv.setAdapter(shareClaimAdapter);
        dismissSpinnerDialog();
        break;
      case ReqId.DELETE_SHARE_TICKET:
        dismissSpinnerDialog();
        // The row is removed only after the server's delete reply arrives, not when the user asks.
        shareClaimAdapter.deleteTicketShare(shareForDelete);
        Toast.makeText(getContext(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
          break;
    }
  }

    /**
     * Closes the soft keyboard using the window token of whichever view in the activity has focus.
     * If nothing has focus, the step is skipped.
     */
    @Override
    public void onStop() {
        super.onStop();
        //hide keyboard on stop
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
