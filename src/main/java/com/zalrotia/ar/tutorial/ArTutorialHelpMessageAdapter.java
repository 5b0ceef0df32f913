/*
 * Lists one page's help messages. The constructor adds each string resource ID from the array to
 * the adapter as an Integer. Binding resolves that ID to text with the holder's context and shows
 * it in the row's single TextView.
 */
package com.zalrotia.ar.tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.LvgBaseAdapter;

public class ArTutorialHelpMessageAdapter extends LvgBaseAdapter<Integer, ArTutorialHelpMessageAdapter.ViewHolder> {


    ArTutorialHelpMessageAdapter(@NonNull final int[] messages) {
        for (int message : messages) {
            add(message);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Context context = holder.getContext();
        // The stored item is a string resource ID, so the text is looked up at bind time. An ID
        // missing from the app's resources makes getString throw.
        holder.tvHelpMessage.setText(context.getString(getItem(position)));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(parent, R.layout.item_ar_help_message));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final Context context;

        private final TextView tvHelpMessage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHelpMessage = itemView.findViewById(R.id.tvHelpMessage);
            // The context is kept so onBindViewHolder can resolve string IDs straight from the
            // holder.
            this.context = itemView.getContext();
        }

        public Context getContext() {
            return context;
        }
    }
}
