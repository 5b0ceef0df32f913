/*
 * Builds and maintains the 3D measuring overlay: for the two newest points in the interactor's
 * store it adds a thin cylinder between them with a distance label, then keeps those nodes
 * oriented as frames pass. addLineBetweenPoints is meant to run after a point is appended; it
 * records each line against the anchor it hangs from in linesBetweenPoints and each label in
 * mTextLabels. update3dObjects turns every point toward the camera on each call and, on every
 * seventh call, re-faces and rescales the labels and re-aims the lines.
 */
package com.zalrotia.ar.helpers;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.zalrotia.ar.ArInteractor;
import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class Ar3dWorkHelper {
    /**
     * Maps each line node to the anchor of the later of its two points, which is also the line's
     * parent.
     */
    public HashMap<Node, AnchorNode> linesBetweenPoints = new HashMap<>();
    /**
     * Label nodes whose rotation and scale update3dObjects refreshes.
     */
    public ArrayList<Node> mTextLabels = new ArrayList<>();
    /**
     * Counts calls since the last full label and line refresh.
     */
    private int eachFrameDelay = 0;

    /**
     * Adds the distance label as a child of the line; the text is the length with three decimals
     * followed by ".m", so 1.23456 becomes "1.235.m".
     */
    private void addTextNodeToLine(Node parent, float rotationValue, ArModelCreator modelCreator) {
        String formattedText = String.format(Locale.ENGLISH, "%.3f", rotationValue) + ".m";

        ViewRenderable widgetRenderable = modelCreator.getTextView();

        View v = widgetRenderable.getView();
        TextView measureTitle = v.findViewById(R.id.textLabel);
        measureTitle.setText(formattedText);

        Node header = new Node();
        header.setParent(parent);
        header.setRenderable(widgetRenderable);
        // The label starts at zero scale, so it stays invisible until update3dObjects rescales it
        // by camera distance.
        header.setWorldScale(new Vector3(1, 1, 1).scaled(0));
        // rotationValue is the line length, so y = length/2 places the label at the cylinder's
        // middle, nudged slightly in x and z.
        header.setLocalPosition(new Vector3(-0.025f, rotationValue/2f, -0.002f));
        header.setLocalRotation(Quaternion.multiply(
                Quaternion.axisAngle(new Vector3(0f, 0f, 1), -90f),
                Quaternion.axisAngle(new Vector3(0f, 0f, 0f),30f)));

        mTextLabels.add(header);
    }

    private void setScaleForPointNode(AnchorNode model, Vector3 camPosition) {
        float distance = ArMathCalculations.getDistanceBetweenVectors(camPosition, model.getWorldPosition());
        model.setWorldScale(new Vector3(1, 1, 1).scaled(distance));
    }

    private void setScaleForTextNode(Node model, Vector3 camPosition) {
        // Uniform scale equal to the camera distance keeps the node at a roughly constant
        // on-screen size; at 2 m the scale is (2, 2, 2).
        float distance = ArMathCalculations.getDistanceBetweenVectors(camPosition, model.getWorldPosition());
        model.setWorldScale(new Vector3(1, 1, 1).scaled(distance));
    }

    private void updateLineRotation(Node parent, Vector3 currentPoint, Vector3 previousPoint) {
        // Aligns the node with the direction between the two points; the extra 90° turn about X
        // swings the cylinder's length axis, which runs along local Y, onto that direction.
        Quaternion q = Quaternion.lookRotation(Vector3.subtract(currentPoint, previousPoint).normalized(), Vector3.up());

        parent.setWorldRotation(Quaternion.multiply(q, Quaternion.axisAngle(new Vector3(1f, 0f, 0f), 90f)));
    }

    public void addLineBetweenPoints(ArInteractor arInteractor, ArModelCreator mArModelCreator) {
        // A line needs two points, so with zero or one point nothing is added.
        if (arInteractor.getPointsStore().size() < 2)
            return;
        int currentPosition = arInteractor.getPointsStore().size() - 1;
        AnchorNode node = (AnchorNode) arInteractor.getPointsStore().getPoints().get(currentPosition);

        Vector3 point1, point2;
        point1 = ((AnchorNode) arInteractor.getPointsStore().getPoints().get(currentPosition)).getWorldPosition();
        point2 = ((AnchorNode) arInteractor.getPointsStore().getPoints().get(currentPosition - 1)).getWorldPosition();

        float difference = ArMathCalculations.getDistanceBetweenVectors(point1, point2);

        // Radius 0.0025 (diameter 0.005) and height equal to the point distance; centring at y =
        // length/2 makes the cylinder start at the parent anchor and run along local +Y.
        Renderable model = ShapeFactory.makeCylinder(.005f / 2f, difference,
                new Vector3(0f, difference / 2f, 0f), mArModelCreator.getLineMaterial());
        model.setShadowReceiver(false);
        model.setShadowCaster(false);

        Node childNode = new Node();
        childNode.setRenderable(model);
        // Parenting to the newest anchor makes the line move with that point.
        childNode.setParent(node);

        updateLineRotation(childNode, point1, point2);
        addTextNodeToLine(childNode, difference,mArModelCreator);

        linesBetweenPoints.put(childNode, node);
    }

    public void update3dObjects(Camera camera, ArInteractor arInteractor) {
        // Lines are children of point anchors, so turning the anchors below would also turn the
        // lines; their world rotations are saved first and restored afterwards.
        HashMap<Node, Quaternion> lineRotations = new HashMap<>();
        for (Node line : linesBetweenPoints.keySet()) {
            lineRotations.put(line, line.getWorldRotation());
        }
        for (AnchorNode model : arInteractor.getPointsStore().getPoints()) {
            // Every point node faces the camera on every call.
            model.setWorldRotation(camera.getWorldRotation());
        }
        for (Map.Entry<Node, Quaternion> kept : lineRotations.entrySet()) {
            kept.getKey().setWorldRotation(kept.getValue());
        }

        // The counter climbs from 0 to 6 over six calls and the seventh call refreshes and resets
        // it, so labels and lines update once every seven calls.
        if(eachFrameDelay > 5){
            eachFrameDelay = 0;
            // Camera is read from the interactor callback here, not from the camera parameter.
            Quaternion cameraQuaternion = arInteractor.getInteractorCallback().getCamera().getWorldRotation();
            Vector3 camPosition = arInteractor.getInteractorCallback().getCamera().getWorldPosition();
            if(mTextLabels.size() > 0) {
                for (Node model : mTextLabels) {
                    model.setWorldRotation(cameraQuaternion);
                    setScaleForTextNode(model, camPosition);
                }
            }

            if (linesBetweenPoints.size() > 0) {
                for (Map.Entry<Node, AnchorNode> lines : linesBetweenPoints.entrySet()) {
                    Node key = lines.getKey();
                    AnchorNode value = lines.getValue();

                    // The line's other end is the point just before its anchor in the store; this
                    // relies on the anchor still being stored at index 1 or higher.
                    int currentPosition = arInteractor.getPointsStore().getPoints().indexOf(value);
                    updateLineRotation(key, value.getWorldPosition(), ((AnchorNode) arInteractor.getPointsStore().getPoints().get(currentPosition - 1)).getWorldPosition());
                }
            }
        } else {
            eachFrameDelay++;
        }
    }
}
