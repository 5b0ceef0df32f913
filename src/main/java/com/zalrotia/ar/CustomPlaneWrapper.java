/*
 * Holds plane detection results for a single image, ready to be turned into JSON. The wrapper
 * carries the image size in pixels, a metadata block whose algorithm version defaults to "1.0.0",
 * and an array of planes. Each plane has a world and screen center, world and screen polygons, and
 * a reference object. toString on the wrapper and on the reference object renders them through the
 * shared Gson instance from BaseModel.
 */
package com.zalrotia.ar;

import androidx.annotation.NonNull;

import com.google.ar.sceneform.math.Vector3;

import restmodule.models.BaseModel;

public class CustomPlaneWrapper {

    public int imageHeightInPx;

    public int imageWidthInPx;

    public MetaData metaData = new MetaData();

    /**
     * Not initialised, so it stays null until a caller fills it.
     */
    public Planes[] planes;

    @NonNull
    @Override
    public String toString() {
        return BaseModel.getGson().toJson(this);
    }

    public static class CustomRefObject {

        public Vector3[] worldPolygon;

        public Vector3[] screenPolygon;

        /**
         * Creates eight separate default vectors so no corner shares an instance with another.
         */
        public CustomRefObject() {
            this(
                    new Vector3(), new Vector3(), new Vector3(), new Vector3(),
                    new Vector3(), new Vector3(), new Vector3(), new Vector3()
            );
        }

        public CustomRefObject(
                Vector3 worldLeft, Vector3 worldLeftTop, Vector3 worldRightTop, Vector3 worldRightBottom,
                Vector3 screenLeft, Vector3 screenLeftTop, Vector3 screenRightTop, Vector3 screenRightBottom
        ) {
            // Both polygons store the corners in the order left, right-top, left-top,
            // right-bottom, which differs from the parameter order.
            worldPolygon = new Vector3[]{ worldLeft, worldRightTop, worldLeftTop, worldRightBottom };
            screenPolygon = new Vector3[]{ screenLeft, screenRightTop, screenLeftTop, screenRightBottom };
        }

        @NonNull
        @Override
        public String toString() {
            return BaseModel.getGson().toJson(this);
        }
    }

    public static class MetaData {
        private String algorithmVersion = "1.0.0";

        public String getAlgorithmVersion() {
            return algorithmVersion;
        }

        public void setAlgorithmVersion(String algorithmVersion) {
            this.algorithmVersion = algorithmVersion;
        }
    }

    public static class Planes {
        public int order;

        public Vector3 worldCenter;

        public Vector3[] worldPolygon;

        public Vector3 screenCenter;

        public Vector3[] screenPolygon;

        public CustomRefObject referenceObject;
    }
}
