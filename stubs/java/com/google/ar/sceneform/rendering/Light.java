/* Stand-in for Sceneform's Light (not served): a light's settings; nothing is lit. */
package com.google.ar.sceneform.rendering;

public class Light {
    public enum Type {
        POINT,
        DIRECTIONAL,
        SPOTLIGHT,
        FOCUSED_SPOTLIGHT
    }

    private final Type type;
    private final Color color;
    private final boolean shadowCastingEnabled;
    private final float intensity;

    private Light(Builder builder) {
        type = builder.type;
        color = builder.color;
        shadowCastingEnabled = builder.shadowCastingEnabled;
        intensity = builder.intensity;
    }

    public static Builder builder(Type type) {
        return new Builder(type);
    }

    public static final class Builder {
        private final Type type;
        private Color color = new Color(0xffffffff);
        private boolean shadowCastingEnabled;
        private float intensity = 2500;

        private Builder(Type type) {
            this.type = type;
        }

        public Builder setColor(Color color) {
            this.color = color;
            return this;
        }

        public Builder setShadowCastingEnabled(boolean enabled) {
            shadowCastingEnabled = enabled;
            return this;
        }

        // Lumens
        public Builder setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Light build() {
            return new Light(this);
        }
    }
}
