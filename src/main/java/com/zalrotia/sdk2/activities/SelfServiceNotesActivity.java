package com.zalrotia.sdk2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.activities.events.EventAlert;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.LvgSelfServiceNotesAdapter;
import com.zalrotia.sdk2.net.NetEvent;
import com.zalrotia.sdk2.net.ReqId;
import com.zalrotia.sdk2.utils.ClaimSingleton;
import com.zalrotia.sdk2.utils.KeyboardUtils;
import com.zalrotia.sdk2.views.pulltorefresh.LvgRefreshList;
import com.zalrotia.sdk2.views.pulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;

import restmodule.models.NetMetaData;
import restmodule.models.Pagination;
import restmodule.models.ticket.TicketDetailed;
import restmodule.models.ticket.notes.Note;

/**
 * Notes of a claim: pages of GET /api/tickets/{id}/notes with pull to refresh and load more, and a
 * field to add a note (kept and sent later when offline).
 */
public class SelfServiceNotesActivity extends LvgAbstractActivity implements OnRefreshListener {

    private static final String EXTRA_TICKET_ID = "ticketIdBundle";
    private static final int PAGE_SIZE = 10;
    private int ticketId;
    /**
     * The last page loaded, starting at 1. It goes back to 1 on refresh and grows only when a
     * load-more answer arrives, so a failed load more asks for the same page again.
     */
    private int page = 1;
    private LvgRefreshList refreshList;
    private LvgSelfServiceNotesAdapter adapter;
    private EditText noteInput;

    public static void starter(AppCompatActivity activity, int ticketId) {
        Intent intent = new Intent(activity, SelfServiceNotesActivity.class);
        intent.putExtra(EXTRA_TICKET_ID, ticketId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing.
        ticketId = getIntent().getIntExtra(EXTRA_TICKET_ID, -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        refreshList = new LvgRefreshList(this);
        root.addView(refreshList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputRow = new LinearLayout(this);
        noteInput = new EditText(this);
        inputRow.addView(noteInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText(R.string.send_note);
        send.setOnClickListener(v -> sendNote());
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        TicketDetailed ticket = ClaimSingleton.getInstance().getClaim();
        // The customer comes from the claim the main screen put in ClaimSingleton, or is null when
        // there is none.
        adapter = new LvgSelfServiceNotesAdapter(ticket != null ? ticket.getCustomer() : null);
        refreshList.setAdapter(adapter);
        refreshList.setRefreshListener(this);
        refreshList.refresh(true);
    }

    @Override
    public void onRefresh() {
        // A refresh starts again at page 1, and its answer replaces the whole list.
        page = 1;
        getNet().getNotes(new NetMetaData(ReqId.REFRESH_NOTES, hashCode), ticketId, page, PAGE_SIZE);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page. page changes only when the answer arrives.
        getNet().getNotes(new NetMetaData(ReqId.LOAD_MORE_NOTES, hashCode), ticketId, page + 1, PAGE_SIZE);
    }

    private void sendNote() {
        // The text is trimmed, so a blank or whitespace-only note is not sent.
        String note = noteInput.getText().toString().trim();
        if (TextUtils.isEmpty(note)) {
            return;
        }
        KeyboardUtils.hideKeyboard(noteInput);
        showSpinnerDialog();
        getNet().createNote(new NetMetaData(ReqId.CREATE_NOTE, hashCode), ticketId, note);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onNewStickyNetEvent(NetEvent event) {
        switch (event.getMetaData().getRequestId()) {
            case ReqId.REFRESH_NOTES: {
                Pagination<Note> notes = (Pagination<Note>) event.getPayload();
                adapter.clear();
                // Null items give an empty list.
                adapter.add(notes.getItems() == null ? new ArrayList<>() : new ArrayList<>(notes.getItems()));
                // isLastPage tells the list whether load more is still offered.
                refreshList.stopRefresh(notes.isLastPage());
                break;
            }
            case ReqId.LOAD_MORE_NOTES: {
                Pagination<Note> notes = (Pagination<Note>) event.getPayload();
                page++;
                adapter.add(notes.getItems() == null ? new ArrayList<>() : new ArrayList<>(notes.getItems()));
                refreshList.stopLoadMore(notes.isLastPage());
                break;
            }
            case ReqId.CREATE_NOTE:
                dismissSpinnerDialog();
                // After a note is created, the field is cleared and the list reloads from page 1,
                // so the new note appears.
                noteInput.setText("");
                refreshList.refresh(true);
                break;
        }
    }

    @Override
    public void processErrorBeforeMessage(EventAlert event) {
        super.processErrorBeforeMessage(event);
        // Only errors of this screen's own requests, matched by hashCode, end the refresh. They
        // end it with true, the same flag that marks a last page at 840.
        if (event.metaData != null && TextUtils.equals(hashCode, event.metaData.getHashCode())) {
            refreshList.stopRefresh(true);
        }
    }
}
