/*
 * Stand-in for Sceneform's Texture (not served): the image source is read in full when the texture is built (so a
 * missing asset or resource fails the build as it would in Sceneform); nothing is drawn. Builds complete on the
 * main thread.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class Texture {
    private final Sampler sampler;

    private Texture(Sampler sampler) {
        this.sampler = sampler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Callable<InputStream> source;
        private Sampler sampler = Sampler.builder().build();

        private Builder() {
        }

        public Builder setSource(Callable<InputStream> inputStreamCreator) {
            source = inputStreamCreator;
            return this;
        }

        public Builder setSource(Context context, int resourceId) {
            source = () -> context.getResources().openRawResource(resourceId);
            return this;
        }

        public Builder setSampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public CompletableFuture<Texture> build() {
            Callable<InputStream> from = source;
            Sampler with = sampler;
            if (from == null) {
                throw new IllegalStateException("Texture must have a source.");
            }
            return MainThread.supply(() -> {
                try (InputStream in = from.call()) {
                    byte[] buffer = new byte[16 * 1024];
                    // The bytes are only read, never decoded, so a file that is not an image
                    // builds here, while Sceneform fails the build when decoding it.
                    while (in.read(buffer) > 0) {
                        // the image is only read through
                    }
                }
                return new Texture(with);
            });
        }
    }

    public static class Sampler {
        public enum MinFilter {
            NEAREST,
            LINEAR,
            NEAREST_MIPMAP_NEAREST,
            LINEAR_MIPMAP_NEAREST,
            NEAREST_MIPMAP_LINEAR,
            LINEAR_MIPMAP_LINEAR
        }

        public enum MagFilter {
            NEAREST,
            LINEAR
        }

        public enum WrapMode {
            CLAMP_TO_EDGE,
            REPEAT,
            MIRRORED_REPEAT
        }

        private final MinFilter minFilter;
        private final MagFilter magFilter;
        private final WrapMode wrapModeR;
        private final WrapMode wrapModeS;
        private final WrapMode wrapModeT;

        private Sampler(Builder builder) {
            minFilter = builder.minFilter;
            magFilter = builder.magFilter;
            wrapModeR = builder.wrapModeR;
            wrapModeS = builder.wrapModeS;
            wrapModeT = builder.wrapModeT;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private MinFilter minFilter = MinFilter.LINEAR_MIPMAP_LINEAR;
            private MagFilter magFilter = MagFilter.LINEAR;
            private WrapMode wrapModeR = WrapMode.CLAMP_TO_EDGE;
            private WrapMode wrapModeS = WrapMode.CLAMP_TO_EDGE;
            private WrapMode wrapModeT = WrapMode.CLAMP_TO_EDGE;

            private Builder() {
            }

            public Builder setMinFilter(MinFilter minFilter) {
                this.minFilter = minFilter;
                return this;
            }

            public Builder setMagFilter(MagFilter magFilter) {
                this.magFilter = magFilter;
                return this;
            }

            public Builder setWrapModeR(WrapMode wrapMode) {
                wrapModeR = wrapMode;
                return this;
            }

            public Builder setWrapModeS(WrapMode wrapMode) {
                wrapModeS = wrapMode;
                return this;
            }

            public Builder setWrapModeT(WrapMode wrapMode) {
                wrapModeT = wrapMode;
                return this;
            }

            public Sampler build() {
                return new Sampler(this);
            }
        }
    }
}
