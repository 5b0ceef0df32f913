/*
 * Lists one question's options as checkboxes. Binding copies each option's selection state and
 * name onto its checkbox. A tap on the overlay view sends the option and the opposite of its
 * current selection to the OnOptionChecked listener, which is left to update the model and rebind.
 */
package com.zalrotia.sdk2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;

import java.util.List;

import restmodule.models.ticket.report.ReportModel;

public class ReportOptionsCheckboxAdapter extends LvgBaseAdapter<ReportModel.Options, ReportOptionsCheckboxAdapter.ViewHolder> {

    /**
     * Read by the holder when a tap happens; while null, taps do nothing.
     */
    public OnOptionChecked listener;

    public ReportOptionsCheckboxAdapter(@NonNull List<ReportModel.Options> options, OnOptionChecked listener) {
        super(options);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_report_options_checkbox, parent, false);
        return new ViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReportModel.Options options = items.get(position);
        holder.checkbox.setChecked(options.isSelected);
        holder.checkbox.setText(options.optionName);
    }

    public interface OnOptionChecked {
        void onCheckedChanged(ReportModel.Options options, boolean checked);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatCheckBox checkbox;

        public ViewHolder(ReportOptionsCheckboxAdapter adapter, @NonNull View itemView) {
            super(itemView);

            TextView click = itemView.findViewById(R.id.click);
            checkbox = itemView.findViewById(R.id.checkbox);

            click.setOnClickListener(view -> onCheckboxClicked(adapter, view));
        }

        private void onCheckboxClicked(ReportOptionsCheckboxAdapter adapter, View view) {
            // The option is looked up from the holder's position at tap time, not at bind time.
            ReportModel.Options options = adapter.items.get(getAdapterPosition());
            OnOptionChecked listener = adapter.listener;
            if (listener != null) {
                // isSelected is not changed here, so the checkbox shows the new state only after
                // the listener updates the model and the list is rebound.
                listener.onCheckedChanged(options, !options.isSelected);
            }
        }
    }
}
