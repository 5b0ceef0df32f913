/*
 * Stores three 2D points and recomputes the side lengths and interior angles, in degrees, after
 * every change of points. Side a is opposite A (the B–C distance), b is opposite B and c is
 * opposite C. Alpha, betta and gamma are the angles at A, B and C. The two-point forms place C at
 * (x1, y2), which gives a right angle at C whenever the points differ on both axes.
 */
package com.zalrotia.ar.helpers;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.ar.sceneform.math.Vector3;

public class Triangle {
    private float gamma;
    private float alpha;
    private float betta;
    private float sideA;
    private float sideB;
    private float sideC;
    /**
     * Every constructor replaces these, so the zero defaults never survive construction.
     */
    private float[] pointA = new float[] {0, 0};
    private float[] pointB = new float[] {0, 0};
    private float[] pointC = new float[] {0, 0};

    public enum DIRECTION {TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT, UNKNOWN}

    public Triangle() {
        pointA = new float[] { 1f, 0f } ;
        pointB = new float[] { 0f, 1f } ;
        pointC = new float[] { 1f, 1f } ;
        computeData();
    }

    /**
     * C takes A's x and B's y. For (0,0) and (3,4) that gives C(0,4), so a = 3, b = 4, c = 5,
     * gamma = 90 and alpha is about 36.87.
     */
    public Triangle(float x1, float y1, float x2, float y2) {
        pointA = new float[] { x1, y1 } ;
        pointB = new float[] { x2, y2 } ;
        pointC = new float[] { x1, y2 } ;
        computeData();
    }

    public Triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        pointA = new float[] { x1, y1 } ;
        pointB = new float[] { x2, y2 } ;
        pointC = new float[] { x3, y3 } ;
        computeData();
    }

    public Triangle(ArScreenCoordinates start, ArScreenCoordinates end) {
        this(
            start.getScreenX(),
            start.getScreenY(),
            end.getScreenX(),
            end.getScreenY()
        );
    }

    /**
     * Arrays are stored as given, not copied, so later writes to them change the getters' values
     * without recomputing sides or angles.
     */
    public Triangle(@NonNull float[] pointA, @NonNull float[] pointB, @NonNull float[] pointC) {
        if(pointA.length < 2 || pointB.length < 2 || pointC.length < 2)
            throw new IllegalArgumentException("a float array must have size 2 or more");
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
        computeData();
    }

    /**
     * Applies the law of cosines per angle. The default A(1,0), B(0,1), C(1,1) gives a = b = 1 and
     * c = √2, so alpha = betta = 45 and gamma = 90.
     */
    private void computeData() {
        float aa = lengthSquare(pointB, pointC);
        float bb = lengthSquare(pointA, pointC);
        float cc = lengthSquare(pointA, pointB);

        sideA = (float) Math.sqrt(aa);
        sideB = (float) Math.sqrt(bb);
        sideC = (float) Math.sqrt(cc);

        // A zero-length side makes a divisor zero, so the cosine becomes NaN or infinite and acos
        // turns the matching angle into NaN.
        float alphaCos = (bb + cc - aa) / (2 * sideB * sideC);
        float bettaCos = (aa + cc - bb) / (2 * sideA * sideC);
        float gammaCos = (aa + bb - cc) / (2 * sideA * sideB);

        alpha = (float) Math.acos(alphaCos);
        betta = (float) Math.acos(bettaCos);
        gamma = (float) Math.acos(gammaCos);

        alpha = (float) ((alpha * 180.0f) / Math.PI);
        betta = (float) ((betta * 180.0f) / Math.PI);
        gamma = (float) ((gamma * 180.0f) / Math.PI);
    }

    /**
     * Returns the squared distance; only the first two entries are read, so extra array elements
     * are ignored.
     */
    private static float lengthSquare(float[] f1, float[] f2) {
        float x = f1[0] - f2[0];
        float y = f1[1] - f2[1];
        return (x * x + y * y);
    }

    public float getAlpha() {
        return alpha;
    }

    public float getAx() {
        return pointA[0];
    }

    public float getAy() {
        return pointA[1];
    }

    public float getBetta() {
        return betta;
    }

    public float getBx() {
        return pointB[0];
    }

    public float getBy() {
        return pointB[1];
    }

    public float getCx() {
        return pointC[0];
    }

    public float getCy() {
        return pointC[1];
    }

    /**
     * Compares A with B only: smaller x and smaller y give TOP_LEFT, both larger give
     * BOTTOM_RIGHT, and mixed cases give the other two. Equal x or equal y gives UNKNOWN.
     */
    public DIRECTION getDirection() {
        if (getAx() < getBx() && getAy() < getBy())
            return DIRECTION.TOP_LEFT;
        if (getAx() > getBx() && getAy() > getBy())
            return DIRECTION.BOTTOM_RIGHT;
        if (getAx() > getBx() && getAy() < getBy())
            return DIRECTION.TOP_RIGHT;
        if (getAx() < getBx() && getAy() > getBy())
            return DIRECTION.BOTTOM_LEFT;

        return DIRECTION.UNKNOWN;
    }

    public float getGamma() {
        return gamma;
    }

    public float getLengthSideA() {
        return sideA;
    }

    public float getLengthSideB() {
        return sideB;
    }

    public float getLengthSideC() {
        return sideC;
    }

    /**
     * Returns the internal array; writing into it bypasses computeData.
     */
    public float[] getPointA() {
        return pointA;
    }

    public float[] getPointB() {
        return pointB;
    }

    public float[] getPointC() {
        return pointC;
    }

    public void setPointA(float x, float y) {
        this.pointA = new float[] { x, y };
        computeData();
    }

    public void setPointB(float x, float y) {
        this.pointB = new float[] { x, y };
        computeData();
    }

    public void setPointC(float x, float y) {
        this.pointC = new float[] { x, y };
        computeData();
    }

    /**
     * Uses the same layout as the four-argument constructor, with C at (x1, y2).
     */
    public void setPoints(float x1, float y1, float x2, float y2) {
        this.pointA = new float[] { x1, y1 } ;
        this.pointB = new float[] { x2, y2 } ;
        this.pointC = new float[] { x1, y2 } ;
        computeData();
    }

    public void setPoints(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.pointA = new float[] { x1, y1 } ;
        this.pointB = new float[] { x2, y2 } ;
        this.pointC = new float[] { x3, y3 } ;
        computeData();
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder data = new StringBuilder();
        data.append("DIRECTION: ").append(getDirection());
        data.append(" Coordinates: ");
        data.append("A(").append(getAx()).append(", ").append(getAy()).append("), ");
        data.append("B(").append(getBx()).append(", ").append(getBy()).append("), ");
        data.append("C(").append(getCx()).append(", ").append(getCy()).append(")");
        data.append(",  Corners: ");
        data.append("alpha = ").append(alpha).append(", ");
        data.append("betta = ").append(betta).append(", ");
        data.append("gamma = ").append(gamma);
        data.append(" Length of sides: ");
        data.append("a = ").append(sideA).append(", ");
        data.append("b = ").append(sideB).append(", ");
        data.append("c = ").append(sideC).append(" ");
        return data.toString();
    }

    /**
     * Only x and y of end are used, and z is dropped, so C becomes (start.first, end.y).
     */
    public void updateScreenPosition(
            @NonNull Pair<Integer, Integer> start,
            @NonNull Vector3 end)
    {
        setPoints(start.first, start.second, end.x, end.y);
    }
}
