package com.zalrotia.sdk2.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;

import restmodule.models.ticket.Customer;
import restmodule.models.ticket.notes.Note;

public abstract class LvgBaseNotesAdapter<I extends RecyclerView.ViewHolder, P extends RecyclerView.ViewHolder>
		extends LvgBasePaginationAdapter<Note, I, P> {


	private final Customer customer;


	/**
	 * A null customer means authors without a user name are left as they are.
	 */
	LvgBaseNotesAdapter(@Nullable Customer customer) {
		this.customer = customer;
	}


	/**
	 * Returns the note's author name; an author without a user name takes the customer's name.
	 *
	 * @throws NullPointerException if {@code note} set to {@code null}
	 */
	@NonNull
	String getAuthorName(@NonNull Note note, @NonNull Context context) {
		// Fills the author's name from the customer in place, so the change persists in the Note
		// after the call.
		if (note.getAuthor() != null && note.getAuthor().isEmptyUserName() && customer != null) {
			note.getAuthor().setFirstName(customer.getFirstName());
			note.getAuthor().setLastName(customer.getLastName());
		}
		return note.getNoteAuthor(context, R.string.note_default_name, R.string.note_author_name, R.string.note_anonymous_name);
	}


}
