/*
 * Describes one tutorial page as a layout, a preview image, a title and a list of help messages,
 * all held as Android resource IDs. getItem is the factory that builds the fixed content for each
 * page type. The getters hand these IDs to the adapters for inflating and binding.
 */
package com.zalrotia.ar.tutorial;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zalrotia.sdk2.R;

public class ArTutorialItem {
    @LayoutRes
    private final int layoutRes;
    @DrawableRes
    private final int imagePreview;
    @StringRes
    private final int title;
    /**
     * String resource IDs shown in order as the page's help list. The array is stored as given and
     * getMessages returns that same array, so changes made through it alter the item.
     */
    private final int[] messages;


    ArTutorialItem(@LayoutRes int layoutRes, @DrawableRes int imagePreview, @StringRes int title, @NonNull int[] messages) {
        this.layoutRes = layoutRes;
        this.imagePreview = imagePreview;
        this.title = title;
        this.messages = messages;
    }

    /**
     * Types 1 and 2 build the first two pages. Every other value, including 3, falls to the
     * default branch and builds the third page.
     */
    static ArTutorialItem getItem(int type,boolean isStreaming) {
        ArTutorialItem item;
        switch(type) {
            case 1:
                item = new ArTutorialItem(
                        R.layout.item_ar_help_default,
                        R.drawable.tutorial_1,
                        R.string.ar_helps_how_to_find_title,
                        new int[] {
                                R.string.before_you_can_start_measuring,
                                R.string.measure_works_best,
                                R.string.aim_the_phone_to_a_floor,
                                R.string.make_shure_the_lighting
                        }
                );
                break;
            case 2:
                // The fourth message depends on isStreaming: true gives tap_the_stream_button and
                // false gives tap_the_record_button. The other three messages are fixed.
                item = new ArTutorialItem(
                        R.layout.item_ar_help_default,
                        R.drawable.tutorial_2,
                        R.string.ar_helps_measurement_process_title,
                        new int[] {
                                R.string.tap_the_green_button,
                                R.string.tap_the_green_button_again,
                                R.string.tap_the_photo_button,
                                isStreaming? R.string.tap_the_stream_button: R.string.tap_the_record_button
                        }
                );
                break;
            // Page three has two messages instead of four, so the help list is shorter on the last
            // page.
            default:
                item = new ArTutorialItem(
                        R.layout.item_ar_help_default,
                        R.drawable.tutorial_3,
                        R.string.ar_helps_measurement_control_title,
                        new int[] {
                                R.string.the_clear_button_will_clear,
                                R.string.long_tap_on_the_green_button
                        }
                );
                break;
        }
        return item;
    }

    @DrawableRes
    public int getImagePreview() {
        return imagePreview;
    }

    @LayoutRes
    public int getLayoutRes() {
        return layoutRes;
    }

    @NonNull
    public int[] getMessages() {
        return messages;
    }

    @StringRes
    public int getTitle() {
        return title;
    }
}
