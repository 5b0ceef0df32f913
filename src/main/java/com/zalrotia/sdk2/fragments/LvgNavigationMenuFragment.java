/*
 * Side navigation menu: a list of fixed entries under a profile header, with taps reported to the
 * hosting activity through OnNavigationSelectItem. The host must implement that interface, is told
 * of the first entry as soon as the view is built, and is told of header taps through a separate
 * method. Entries are NavItem wrappers around ItemType values, each carrying a title string and an
 * icon, and the adapter highlights the entry at its selected index. The header shows the logged-in
 * user's avatar and name, refreshed on each resume, and the fragment answers ImageUtils' avatar
 * callbacks with that user's cached avatar path.
 */
package com.zalrotia.sdk2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zalrotia.sdk.db.model.Users;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk.utils.CommonUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk.utils.TextFormatterUtils;
import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import restmodule.models.profile.UserProfile;

public class LvgNavigationMenuFragment extends BaseFragment implements ImageUtils.OnProfileAvatarCallback {

    private NavigationListAdapter navigationAdapter;

    private ListView itemsListView;
    private CircleImageView userAvatar;
    private TextView profileName;
    /**
     * Rebuilt on every onCreateView; the adapter holds this same list object.
     */
    private ArrayList<NavItem> navItems = new ArrayList<>();
    /**
     * The attached activity, set in onAttach and cleared in onDetach.
     */
    private OnNavigationSelectItem selectListener = null;

    /**
     * Set as the header view's own click listener, so a header tap reaches the host as
     * onNavigationSelectHeader.
     */
    private void onNavigationHeaderClicked(View view) {
        selectListener.onNavigationSelectHeader();
    }

    public static LvgNavigationMenuFragment newInstance() {
        return new LvgNavigationMenuFragment();
    }

    /**
     * Returns without change when detached; otherwise drops the stored avatar path of the
     * logged-in user's profile, if there is one.
     */
    @Override
    public void clearInternalAvatarPath() {
        if (getActivity() == null)
            return;

        Users currentUser = Users.getCurrentUserLogin();
        if (currentUser != null && currentUser.getUserProfile() != null) {
            currentUser.getUserProfile().setInternalAvatarPath(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than on the first tap.
        if (context instanceof OnNavigationSelectItem) {
            selectListener = (OnNavigationSelectItem) context;
        } else {
            throw new RuntimeException("Context must implements OnNavigationSelectItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_menu, container, false);

        itemsListView = (ListView) view.findViewById(R.id.nav_list);

        // Cleared before adding so a recreated view does not duplicate entries. The order here is
        // the adapter's position order, and DEBUG is appended last only in debug mode.
        navItems.clear();
        navItems.add(new NavItem(ItemType.MAP));
        navItems.add(new NavItem(ItemType.NEW_CLAIM));
        navItems.add(new NavItem(ItemType.UPLOAD));
        navItems.add(new NavItem(ItemType.HISTORY));
        navItems.add(new NavItem(ItemType.SETTINGS));
        navItems.add(new NavItem(ItemType.LOGOUT));

        if (CommonUtils.isDebugMode()) {
            navItems.add(new NavItem(ItemType.DEBUG));
        }

        navigationAdapter = new NavigationListAdapter(navItems);
        // The header is inflated with the list as parent for its layout params, and it is added
        // before setAdapter, the order older ListView versions require.
        View headerView = inflater.inflate(R.layout.navigation_header, itemsListView, false);
        userAvatar = (CircleImageView) headerView.findViewById(R.id.profile_avatar);
        headerView.setOnClickListener(this::onNavigationHeaderClicked);
        itemsListView.addHeaderView(headerView);
        itemsListView.setAdapter(navigationAdapter);
        itemsListView.setOnItemClickListener(new OnNavClickListener());

        profileName = (TextView) view.findViewById(R.id.profile_name);
        TypefaceUtils.setTypeface(R.string.helveticaneue_regular, profileName);

        // Reports position 0, MAP, to the host right away, so the host can show that screen
        // without waiting for a tap.
        selectListener.onNavigationSelectItem(navigationAdapter.getNavItem(0));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity after detaching.
        selectListener = null;
    }

    @Override
    public void onBackAction() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header each time the fragment resumes, so profile changes made elsewhere
        // show up.
        Users currentUser = Users.getCurrentUserLogin();

        if (currentUser != null && currentUser.getUserProfile() != null) {
            updateUserProfileInfo(currentUser.getUserProfile());
        }
    }

    @Nullable
    @Override
    public String provideInternalAvatarPath() {
        // Returns null when detached or when there is no logged-in user with a profile.
        if (getActivity() == null)
            return null;

        Users currentUser = Users.getCurrentUserLogin();
        if (currentUser != null && currentUser.getUserProfile() != null) {
            return currentUser.getUserProfile().getInternalAvatarPath();
        }
        return null;
    }

    public void updateUserProfileInfo(UserProfile userProfile) {
        // Needs the header views from onCreateView; a null profile leaves the header unchanged.
        if (userProfile != null) {
            ImageUtils.loadProfileAvatar(userAvatar, userProfile, R.drawable.ic_user_vector, this);
            profileName.setText(TextFormatterUtils.userProfileDisplayedName(userProfile));
        }
    }

    /**
     * Each entry pairs a title string resource with an icon drawable resource.
     */
    private enum ItemType {
        MAP(R.string.nav_menu_map, R.drawable.sdk_ic_map),
        NEW_CLAIM(R.string.nav_menu_new_claim, R.drawable.sdk_ic_new_claim),
        UPLOAD(R.string.nav_menu_upload, R.drawable.sdk_ic_upload_status),
        HISTORY(R.string.nav_menu_history, R.drawable.sdk_ic_history),
        SETTINGS(R.string.nav_menu_settings, R.drawable.sdk_ic_settings),
        LOGOUT(R.string.nav_menu_logout, R.drawable.ic_logout_white_48dp),
        DEBUG(R.string.debug_layout_title, R.drawable.ic_build);

        @StringRes
        public int menuTitleRes;
        @DrawableRes
        public int drawableId;

        ItemType(@StringRes int menuItemId, @DrawableRes int drawableId) {
            this.menuTitleRes = menuItemId;
            this.drawableId = drawableId;
        }

    }

    private class OnNavClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // ListView positions count the header rows, so the header count is subtracted. With
            // one header, a tap on the first entry arrives as position 1 and maps to adapter index
            // 0, MAP.
            int firstVisibleItem = position - itemsListView.getHeaderViewsCount();

            selectListener.onNavigationSelectItem(navigationAdapter.getNavItem(firstVisibleItem));
        }
    }

    /**
     * Wrapper handed to the host; getId returns the entry's title string resource, which differs
     * per entry type.
     */
    public static class NavItem {

        private final ItemType itemType;

        NavItem(ItemType itemType) {
            this.itemType = itemType;
        }

        int getDrawableId() {
            return itemType.drawableId;
        }

        public int getId() {
            return itemType.menuTitleRes;
        }
    }

    private class NavigationListAdapter extends BaseAdapter {

        final List<NavItem> items;
        /**
         * Adapter position, header excluded, that gets the highlight; it starts at 0.
         */
        int selected;

        NavigationListAdapter(List<NavItem> items) {
            this.items = items;
            this.selected = 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NavItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        NavItem getNavItem(int position) {
            return getItem(position);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // View holder pattern: child views are looked up once per inflated row and taken from
            // the tag when a row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_menu_item, parent, false);
                holder = new ViewHolder();

                holder.selection = convertView.findViewById(R.id.viewSelected);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.counter = (TextView) convertView.findViewById(R.id.counter);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NavItem navItem = getNavItem(position);

            holder.icon.setImageResource(navItem.getDrawableId());

            // The new-claim title is a format string filled with the ticket label from the server
            // settings; other entries set their title resource directly.
            if (ItemType.NEW_CLAIM == navItem.itemType) {

                String customTicketLabel = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
                holder.title.setText(String.format(Locale.getDefault(), getString(navItem.getId()), customTicketLabel));

            } else {

                holder.title.setText(navItem.getId());

            }

            // The else branch resets the marker and typeface because a recycled row may still show
            // the previous highlight.
            if (selected == position) {
                holder.selection.setVisibility(View.VISIBLE);
                TypefaceUtils.setTypefaceBold(R.string.helveticaneue_regular, holder.title);
            } else {
                holder.selection.setVisibility(View.GONE);
                TypefaceUtils.setTypeface(R.string.helveticaneue_regular, holder.title);
            }

            // The counter is hidden for every entry.
            holder.counter.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Only stores the index; rows pick it up the next time getView runs for them.
         */
        public void setSelected(int selected) {
            this.selected = selected;
        }

        class ViewHolder {
            View selection;
            ImageView icon;
            TextView title;
            TextView counter;
        }
    }

    /**
     * Must be implemented by the hosting activity; onAttach throws otherwise.
     */
    public interface OnNavigationSelectItem {
        void onNavigationSelectHeader();

        void onNavigationSelectItem(NavItem navItem);
    }
}
