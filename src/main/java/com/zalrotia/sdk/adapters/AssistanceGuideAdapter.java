/*
 * Feeds a numbered list of assistance guide steps to a list widget, with each row showing the step
 * text and a check icon. Rows are inflated once and reused through ViewHolder tags, and every bind
 * refreshes the text, icon state and click listeners. Taps on the text and on the checker area are
 * reported to the Callback by position, and update swaps in a new list and asks the widget to
 * redraw.
 */
package com.zalrotia.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

import restmodule.models.AssistanceModel;

public class AssistanceGuideAdapter extends BaseAdapter {

    // MEMBERS
    private List<AssistanceModel.Guide> items = new ArrayList<>();
    /**
     * May be null; clicks are then ignored.
     */
    private Callback callback;

    // INTERFACE
    public interface Callback {
        /**
         * Receives the row position when the step text is tapped.
         */
        void onAdapterItemClicked(int position);

        /**
         * Receives the row position when the checker area is tapped.
         */
        void onAdapterCheckboxClicked(int position);
    }

    // SET COMMON CONSTRUCTOR
    public AssistanceGuideAdapter(@NonNull List<AssistanceModel.Guide> items, Callback callback) {
        super();
        // The caller's list is held by reference, not copied.
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AssistanceModel.Guide getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    /**
     * VIEWHOLDER
     */

    private static class ViewHolder {
        TextView stepMessage;
        ImageView stepChecker;
        LinearLayout llCheckerRoot;
        protected Context context;
        Callback callback;

        public ViewHolder(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_guide_adapter, parent, false);

            holder = new ViewHolder(parent.getContext(), callback);
            holder.stepMessage = (TextView) convertView.findViewById(R.id.stepMessage);
            holder.stepChecker = (ImageView) convertView.findViewById(R.id.icStepChecker);
            holder.llCheckerRoot = (LinearLayout) convertView.findViewById(R.id.llCheckerRoot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AssistanceModel.Guide item = getItem(position);

        // Steps are numbered from one, e.g. position 0 with label "Open app" shows "1. Open app".
        holder.stepMessage.setText(String.valueOf(position + 1) + ". " + item.getLabel());

        // Set checker background checked/unchecked
        holder.stepChecker.setBackground(holder.context.getDrawable(item.isChecked() ?
                R.drawable.guide_check : R.drawable.guide_uncheck));

        // Listeners are replaced on every bind, so a reused row reports its current position
        // rather than the one it was first created for.
        holder.stepMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAdapterItemClicked(position);
                }
            }
        });

        holder.llCheckerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAdapterCheckboxClicked(position);
                }
            }
        });

        // Tint it, if it necessary
        DrawableCompat.setTint(holder.stepChecker.getDrawable(),
                ContextCompat.getColor(holder.context,
                        item.isChecked() ? R.color.helps_checked_color : R.color.helps_unchecked_color));

        // Applies the guide text size resource to the step text on every bind.
        CommonUtils.setTextNormalSize(holder.stepMessage, R.dimen.guide_adapter_text_size);

        return convertView;
    }

    /**
     * Custom updates
     */

    public void update(List<AssistanceModel.Guide> guideList) {
        // The list must not be null, since getCount calls size on it.
        this.items = guideList;
        notifyDataSetChanged();
    }
}
