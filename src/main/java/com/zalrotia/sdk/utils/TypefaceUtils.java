package com.zalrotia.sdk.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class TypefaceUtils {

    /**
     * Set {@code TypeFace} for the {@code TextView}.
     *
     * @param path - {@code TypeFace} asset path
     * @param textViews - {@code TextView} object(s) to be set the specified {@code TypeFace}
     */
    public static void setTypeface(@NonNull String path,
                                   @NonNull TextView... textViews) {
        // The first view's context loads the asset once, and that Typeface is shared by all views.
        if(textViews.length == 0) {
            throw new IllegalArgumentException("The list of views can't be empty");
        } else {
            Typeface typeface = Typeface.createFromAsset(textViews[0].getContext().getAssets(), path);
            for(TextView textView : textViews) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Set {@code TypeFace} for the {@code TextView}.
     *
     * @param path - string resource holding the {@code TypeFace} asset path
     * @param textViews - {@code TextView} object(s) to be set the specified {@code TypeFace}
     */
    public static void setTypeface(@StringRes int path,
                                   @NonNull TextView... textViews) {
        // The check comes first because the first view supplies the context that resolves the
        // string resource.
        if(textViews.length == 0) {
            throw new IllegalArgumentException("The list of views can't be empty");
        } else {
            setTypeface(textViews[0].getContext().getString(path), textViews);
        }
    }

    /**
     * Set {@code TypeFace} for the {@code TextView}.
     *
     * @param path - {@code TypeFace} asset path
     * @param textView - {@code TextView} object to be set the specified {@code TypeFace}
     */
    public static void setTypeface(@NonNull String path,
                                   @NonNull TextView textView) {
        Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), path);
        textView.setTypeface(typeface);
    }

    /**
     * Set {@code TypeFace} for the {@code TextView}.
     *
     * @param path - string resource holding the {@code TypeFace} asset path
     * @param view - {@code TextView} object to be set the specified {@code TypeFace}
     */
    public static void setTypeface(@StringRes int path,
                                   @NonNull TextView view) {
        setTypeface(view.getContext().getString(path), view);
    }

    /**
     * Set bold {@code TypeFace} for the {@code TextView}.
     *
     * @param path - string resource holding the {@code TypeFace} asset path
     * @param view {@code TextView} object to be set the specified {@code TypeFace}
     */
    public static void setTypefaceBold(@StringRes int path, @NonNull TextView view) {
        // The style argument asks for bold. If the asset has no bold face, Android may synthesise
        // it.
        Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(),
                                               view.getContext().getString(path));
        view.setTypeface(tf, Typeface.BOLD);
    }
}
