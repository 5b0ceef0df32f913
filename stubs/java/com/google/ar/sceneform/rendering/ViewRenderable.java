/*
 * Stand-in for Sceneform's ViewRenderable (not served): an Android view shown flat in the scene. The layout is
 * inflated when the renderable is built (on the main thread); copies share the view. Views can't be hit.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum HorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum VerticalAlignment {
        BOTTOM,
        CENTER,
        TOP
    }

    private final View view;
    private ViewSizer sizer = new DpToMetersViewSizer(250);
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

    private ViewRenderable(View view) {
        super(null, null);
        this.view = view;
    }

    private ViewRenderable(ViewRenderable other) {
        super(other);
        view = other.view;
        sizer = other.sizer;
        horizontalAlignment = other.horizontalAlignment;
        verticalAlignment = other.verticalAlignment;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ViewRenderable makeCopy() {
        return new ViewRenderable(this);
    }

    public View getView() {
        return view;
    }

    public void setSizer(ViewSizer viewSizer) {
        if (viewSizer == null) {
            throw new IllegalArgumentException("viewSizer cannot be null.");
        }
        sizer = viewSizer;
    }

    /**
     * Only stored here and nothing is drawn, whereas Sceneform places the view by this alignment.
     */
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public static final class Builder {
        private Context context;
        private int layoutResource;

        private Builder() {
        }

        public Builder setView(Context context, int resourceId) {
            this.context = context;
            layoutResource = resourceId;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            Context from = context;
            int layout = layoutResource;
            if (from == null) {
                throw new IllegalStateException("ViewRenderable must have a source.");
            }
            return MainThread.supply(() -> new ViewRenderable(LayoutInflater.from(from).inflate(layout, null)));
        }
    }
}
