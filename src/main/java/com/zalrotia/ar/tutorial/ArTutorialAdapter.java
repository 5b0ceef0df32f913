/*
 * Drives a three-page tutorial pager. The constructor builds the pages from ArTutorialItem, and
 * each page gets its own view type so onCreateViewHolder can inflate that page's layout.
 * onBindViewHolder then fills the title, image, help-message list and page dots. The ViewHolder
 * wires the Back, Next and Got it buttons to the Navigation callback with the holder's current
 * adapter position, while the exit button only closes. Moving between pages is left to whoever
 * implements Navigation.
 */
package com.zalrotia.ar.tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.adapters.LvgBaseAdapter;

public class ArTutorialAdapter extends LvgBaseAdapter<ArTutorialItem, ArTutorialAdapter.ViewHolder> {

    /**
     * Given once at construction and handed to every ViewHolder, so all pages report to the same
     * listener.
     */
    private Navigation navigationCallback;

    /**
     * isStreaming changes only the last help message on page two. Pages are added in the order 1,
     * 2, 3, which fixes them at positions 0, 1 and 2.
     */
    public ArTutorialAdapter(Navigation navigationCallback, boolean isStreaming) {
        add(ArTutorialItem.getItem(1,isStreaming));
        add(ArTutorialItem.getItem(2,isStreaming));
        add(ArTutorialItem.getItem(3,isStreaming));
        this.navigationCallback = navigationCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type means onCreateViewHolder receives the position and
        // can pick that page's layout. It also keeps holders from being recycled between pages.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArTutorialItem item = getItem(position);

        holder.ivPreview.setImageResource(item.getImagePreview());
        holder.tvTitle.setText(item.getTitle());
        // With three pages, position 0 hides Back and Got it and shows Next, and position 1 shows
        // Back and Next. Position 2 shows Back and Got it and hides Next.
        holder.btnBack.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.btnNext.setVisibility(position >= getItemCount() - 1 ? View.GONE : View.VISIBLE);
        holder.btnGotIt.setVisibility(position >= getItemCount() - 1 ? View.VISIBLE : View.GONE);

        // A new help-message adapter is created on each bind, so the list always shows the bound
        // page's messages.
        holder.recyclerViewHelpMessages.setAdapter(new ArTutorialHelpMessageAdapter(item.getMessages()));
        holder.recyclerViewHelpMessages.setVisibility(View.VISIBLE);

        // Cleared first because a holder can be bound more than once; without this the dots would
        // pile up on every rebind.
        holder.pageNumberRoot.removeAllViews();
        for (int i = 0; i < getItemCount(); ++i) {
            // The inflated layout's root must be an ImageView or the cast throws. One dot is added
            // per page, and only the current page's dot is activated.
            ImageView view = (ImageView) inflate(holder.pageNumberRoot, R.layout.item_ar_help_message_page_number);
            if (position == i)
                view.setActivated(true);
            else
                view.setActivated(false);
            holder.pageNumberRoot.addView(view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the page position (see getItemViewType), so this reads the item for that
        // page.
        ArTutorialItem item = getItem(viewType);
        int layoutRes = item.getLayoutRes();
        return new ViewHolder(inflate(parent, layoutRes),adapterClickListener,navigationCallback);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        private final ImageView ivPreview;
        private RecyclerView recyclerViewHelpMessages;

        private final TextView tvTitle;
        private final View btnExit;
        private final View btnBack;
        private final View btnNext;
        private final View btnGotIt;

        private final LinearLayout pageNumberRoot;

        private final View rootView;


        /**
         * Listeners are set once per holder, and the handlers read getAdapterPosition at click
         * time so they report the page the holder is showing at that moment.
         */
        ViewHolder(View itemView, OnAdapterClickListener adapterClickListener, Navigation navigationCallback) {
            super(itemView);
            context = itemView.getContext();

            btnExit = itemView.findViewById(R.id.btnExit);
            btnExit.setOnClickListener(view -> navigationCallback.onCloseButtonClicked());

            rootView = itemView.findViewById(R.id.item_ar_help_root);
            this.ivPreview = itemView.findViewById(R.id.ivPreview);

            recyclerViewHelpMessages = itemView.findViewById(R.id.recyclerViewArTutorialHelpMessage);
            recyclerViewHelpMessages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.btnBack = itemView.findViewById(R.id.btnBack);
            this.btnNext = itemView.findViewById(R.id.btnNext);
            this.btnGotIt = itemView.findViewById(R.id.btnGotIt);

            this.pageNumberRoot = itemView.findViewById(R.id.pageNumberRoot);


            this.btnBack.setOnClickListener(view -> navigateBack(navigationCallback,view));
            this.btnNext.setOnClickListener(view -> navigateNext(navigationCallback,view));
            this.btnGotIt.setOnClickListener(view -> onGotItClicked(adapterClickListener, navigationCallback,view));
        }

        private void navigateBack(Navigation navigationCallback, View view) {
            navigationCallback.onBackButtonClicked(this.getAdapterPosition());
        }

        private void navigateNext(Navigation navigationCallback, View view) {
            navigationCallback.onNextButtonClicked(this.getAdapterPosition());
        }

        /**
         * The item click is reported before the close callback, so the listener gets the last
         * page's position before the tutorial closes.
         */
        private void onGotItClicked(OnAdapterClickListener adapterClickListener, Navigation navigationCallback, View view) {
            adapterClickListener.onItemClick(this.getAdapterPosition());
            navigationCallback.onCloseButtonClicked();
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Callbacks the host implements; the index passed is the adapter position of the page whose
     * button was tapped.
     */
    public interface Navigation{
        void onNextButtonClicked(int currentTutorialPageIndex);
        void onBackButtonClicked(int currentTutorialPageIndex);
        void onCloseButtonClicked();
    }
}
