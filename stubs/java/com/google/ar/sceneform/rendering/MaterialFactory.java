/* Stand-in for Sceneform's MaterialFactory (not served): makes the built-in materials; the futures complete on the main thread. */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public final class MaterialFactory {
    private MaterialFactory() {
    }

    /**
     * The context is not used here; Sceneform loads the built-in material with it.
     */
    public static CompletableFuture<Material> makeOpaqueWithTexture(Context context, Texture texture) {
        return withTexture(texture);
    }

    public static CompletableFuture<Material> makeTransparentWithTexture(Context context, Texture texture) {
        return withTexture(texture);
    }

    public static CompletableFuture<Material> makeTransparentWithColor(Context context, Color color) {
        return MainThread.supply(() -> {
            Material material = new Material();
            material.setFloat("r", color.r);
            material.setFloat("g", color.g);
            material.setFloat("b", color.b);
            material.setFloat("a", color.a);
            return material;
        });
    }

    private static CompletableFuture<Material> withTexture(Texture texture) {
        return MainThread.supply(() -> {
            Material material = new Material();
            material.setTexture("texture", texture);
            return material;
        });
    }
}
