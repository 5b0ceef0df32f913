package com.zalrotia.sdk2.model;

import androidx.annotation.DrawableRes;

import com.zalrotia.sdk2.R;

/**
 * Model Entity - a chat contact: a name and the default user icon.
 */
@Deprecated
public class Contact {
    private String name;
    /**
     * Every contact gets the same default icon, and nothing changes it.
     */
    @DrawableRes
    private int icon = R.drawable.ic_user_vector;

    public Contact(String name) {
        // The name is stored as given, including null.
        this.name = name;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
