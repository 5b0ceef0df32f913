/* Stand-in for Sceneform's Material (not served): nothing is drawn; a material keeps its named parameters. */
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final Map<String, Object> parameters = new HashMap<>();

    Material() {
    }

    public Material makeCopy() {
        Material copy = new Material();
        copy.parameters.putAll(parameters);
        return copy;
    }

    public void setTexture(String name, Texture texture) {
        parameters.put(name, texture);
    }

    public void setFloat(String name, float x) {
        parameters.put(name, x);
    }

    public void setFloat2(String name, float x, float y) {
        parameters.put(name, new float[]{x, y});
    }
}
