/*
 * Builds and caches the Sceneform materials, shapes and view renderables used by the AR scene, and
 * swaps the texture on the plane renderer's material. Nearly all building is asynchronous. With
 * preloading on, the constructor starts a chain: the orange texture loads, becomes an opaque
 * material, and only then does initModels build the remaining models and materials. Each of those
 * lands in its field when its own future completes. Most getters just return those fields, so they
 * yield null until the matching build has finished. One lazily built repeating sampler is shared
 * by every texture loaded here.
 */
package com.zalrotia.ar.helpers;

import android.content.Context;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.DpToMetersViewSizer;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.rendering.Texture;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.zalrotia.ar.ArInteractor;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk2.R;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ArModelCreator {
    private static final String TAG = "ArModelCreator";

    @DrawableRes
    private static final int TEXTURE_DEFAULT = R.drawable.orange_trigrid_6;
    @DrawableRes
    private static final int TEXTURE_TRANSPARENT = R.drawable.texture_transparent;

    private Texture.Sampler mSampler;
    private Color colorGreen = new Color(android.graphics.Color.GREEN);
    private Color colorWhite = new Color(android.graphics.Color.WHITE);
    private Color colorOrange = new Color(android.graphics.Color.parseColor("#ffa71c"));
    // models
    private ModelRenderable mPointModel;
    private ModelRenderable mInfinityModel;
    private ViewRenderable mAimView;
    private ViewRenderable mPointView;
    private ViewRenderable mTextView;
    private ModelRenderable mAimModel;
    private ModelRenderable mAimModel2;
    private ModelRenderable mDefaultCube;
    private ModelRenderable mDefaultCylinder;
    private Material mAimLineMaterial;
    private Material mLineMaterial;
    private Material mOrangeMaterial;

    /**
     * Drawable resource id for the plane texture; 0 means none chosen yet, which makePlaneTexture
     * replaces with TEXTURE_DEFAULT.
     */
    @DrawableRes
    private int planeTexturePath;
    /**
     * Holds the future rather than the texture, so updatePlaneTexture can wait on it while it is
     * still loading; null until makePlaneTexture runs.
     */
    private CompletableFuture<Texture> planeTexture;
    private float mSpotlightRadius = 5;
    private float mUvScale = 8;

    /**
     * With preloadModels false nothing is built, so every cached model and material stays null and
     * only the plane-texture methods, getDefaultLight and getTextureSampler produce anything.
     */
    public ArModelCreator(boolean preloadModels){
        if(preloadModels){
            prepareOrangeMaterialAndCallOtherMakers();
        }
    }

    private InputStream openAssetStream(String path) throws Exception{
        return getContext().getAssets().open(path);
    }

    private InputStream openAimLineTextureStream() throws Exception{
        return getContext().getAssets().open("textures/aim_line.png");
    }
    private void applyAimLineTexture(Texture texture){
        MaterialFactory
                .makeTransparentWithTexture(getContext(), texture)
                .thenAccept((material) -> setAimLineMaterial(material));
    }

    private Context getContext(){
        return LvgApplication.getContext();
    }

    /**
     * Turns off shadow casting and receiving, sizes the view at 500 dp per metre and centres it on
     * its node before caching it as the aim view.
     */
    private void setupAimView(ViewRenderable renderable){
        renderable.setShadowCaster(false);
        renderable.setShadowReceiver(false);
        renderable.setSizer(
                new DpToMetersViewSizer(500));
        renderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER);
        renderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER);
        mAimView = renderable;
    }

    /**
     * A flat slab 500,000 wide on X and Z but only 0.0001 thick, centred at the origin, acting as
     * an effectively endless ground plane; render priority 0 puts it first in Sceneform's draw
     * order.
     */
    private void setupInfinityModel(Material material){
        float size = 500_000;
        ModelRenderable model = ShapeFactory.makeCube(new Vector3(size, 0.0001f, size), Vector3.zero(), material);
        model.setShadowCaster(false);
        model.setShadowReceiver(false);
        model.setRenderPriority(0);
        mInfinityModel = model;
    }

    private void setLineMaterial(Material material){
        mLineMaterial = material;
    }

    private void makeAimLineMaterial(){
        Texture
                .builder()
                .setSource(() -> openAimLineTextureStream())
                .setSampler(getTextureSampler())
                .build()
                .thenAccept((texture) -> applyAimLineTexture(texture));
    }

    private void makeAimModel(){
        ViewRenderable
                .builder()
                .setView(LvgApplication.getContext(), R.layout.view_ar_plane_finded)
                .build()
                .thenAccept((renderable) -> setupAimView(renderable));
    }

    /**
     * A 10 cm cube centred on its node, using mOrangeMaterial as it is at call time, so it has to
     * run after initModels assigns that field.
     */
    private void makeDefaultCube(){
        mDefaultCube = ShapeFactory.makeCube(new Vector3(.1f, .1f, .1f), new Vector3(0,0,0), mOrangeMaterial);
        mDefaultCube.setShadowCaster(false);
        mDefaultCube.setShadowReceiver(false);
    }

    private void makeDefaultCylinder(){
        // Radius 0.01 and height 0.3 with the centre raised by 0.15, half the height, so the base
        // sits on the node's origin instead of straddling it.
        mDefaultCylinder = ShapeFactory.makeCylinder(.01f, .3f, new Vector3(0, .15f, 0), mOrangeMaterial);
        mDefaultCylinder.setShadowCaster(false);
        mDefaultCylinder.setShadowReceiver(false);
    }

    private void makeInfinityModel(){
        MaterialFactory
                .makeTransparentWithColor(getContext(), colorGreen)
                .thenAccept((material) -> setupInfinityModel(material));
    }
    private void makeLineMaterial(){
        MaterialFactory
                .makeTransparentWithColor(getContext(), colorOrange)
                .thenAccept((material) -> setLineMaterial(material));
    }
    /**
     * With no drawable chosen, setDefaultPlaneTexture(true) stores the default id and calls back
     * here; the second pass then takes the build branch, so the recursion stops after one step.
     */
    private void makePlaneTexture(){
        if(planeTexturePath == 0){
            setDefaultPlaneTexture(true);
            return;
        }
        planeTexture  = Texture.builder()
                .setSource(getContext(), planeTexturePath)
                .setSampler(getTextureSampler())
                .build();
    }
    private void makePointModel(){
        // Falls back to the line material if the orange one is missing; on the initModels path the
        // orange material is always already set.
        Material material = mOrangeMaterial;
        if(material == null) material = mLineMaterial;
        ModelRenderable model = ShapeFactory.makeSphere(.025f, Vector3.zero(), material);
        model.setShadowReceiver(false);
        model.setShadowCaster(false);
        mPointModel = model;
    }
    private void makeTextModel(){
        ViewRenderable.builder()
                .setView(LvgApplication.getContext(), R.layout.view_ar_text)
                .build()
                .thenAccept((renderable -> setupTextView(renderable)));
    }
    private void setupTextView(ViewRenderable renderable){
        renderable.setShadowCaster(false);
        renderable.setShadowReceiver(false);
        renderable.setSizer(
                new DpToMetersViewSizer(500));
        renderable.setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER);
        renderable.setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER);
        mTextView = renderable;
    }

    /**
     * First link of the preload chain: load the orange texture from assets, then
     * createOpaqueOrangeMaterial turns it into a material whose completion starts initModels.
     */
    private void prepareOrangeMaterialAndCallOtherMakers(){
        Texture
                .builder()
                .setSource(() -> openTextureStream(
                        "textures/texture_orange.png"))
                .setSampler(getTextureSampler())
                .build()
                .thenAccept((texture) -> createOpaqueOrangeMaterial(texture));
    }
    /**
     * The orange material is stored first because makePointModel, makeDefaultCube and
     * makeDefaultCylinder read it synchronously; the other makers start their own asynchronous
     * builds and fill their fields later.
     */
    private void initModels(Material material){
        mOrangeMaterial = material;
        makePointModel();
        makeInfinityModel();
        makeAimModel();
        makeTextModel();
        makeAimLineMaterial();
        makeLineMaterial();
        makeDefaultCube();
        makeDefaultCylinder();
    }

    private void setAimLineMaterial(Material material){
        mAimLineMaterial = material;
    }

    private InputStream openTextureStream(String path) throws Exception{
        return getContext().getAssets().open(path);
    }

    private void createOpaqueOrangeMaterial(Texture texture){
        MaterialFactory
                .makeOpaqueWithTexture(LvgApplication.getContext(), texture)
                .thenAccept((material) -> initModels(material));
    }

    /**
     * Writes the texture, the uvScale pair and the radius into the plane material by parameter
     * name, then tells the interactor that the plane texture has changed.
     */
    private void applySpotlightParams(ArInteractor.ArInteractorCallback interactor, Material material, Texture texture){
        material.setTexture("texture", texture);
        material.setFloat2("uvScale", mUvScale, mUvScale);
        material.setFloat("radius", mSpotlightRadius);
        interactor.setFlagIsPlaneTextureUpdated(true);
    }
    /**
     * Loads an asset texture and puts it on the plane renderer's material with a fixed 50 by 50 UV
     * scale. Unlike updatePlaneTexture, it neither stores the texture in planeTexture nor sets the
     * updated flag, and failures are only printed.
     */
    public void changePlaneTexture(String path, ArInteractor.ArInteractorCallback arInteractor){
        Texture.builder()
                .setSource(() -> openAssetStream(path))
                .setSampler(getTextureSampler())
                .build()
                .thenAccept(texture ->
                    arInteractor.getArSceneView()
                            .getPlaneRenderer()
                            .getMaterial()
                            .thenAccept(material -> {
                                material.setTexture("texture", texture);
                                material.setFloat2("uvScale", 50, 50);
                            })
                ).exceptionally(throwable -> {
                    throwable.printStackTrace();
                    return null;
        });
    }

    public Material getAimLineMaterial(){
        return mAimLineMaterial;
    }
    public ViewRenderable getAimView(){
        return mAimView;
    }
    public ModelRenderable getDefaultCube(){
        return mDefaultCube;
    }
    public ModelRenderable getDefaultCylinder(){
        return mDefaultCylinder;
    }
    public Light getDefaultLight(){
        return Light.builder(Light.Type.POINT)
                .setColor(colorWhite)
                .setShadowCastingEnabled(false)
                .setIntensity(5000)
                .build();
    }
    public ModelRenderable getInfinityModel(){
        return mInfinityModel;
    }
    public Material getLineMaterial(){
        return mLineMaterial;
    }
    /**
     * A thin 0.0025 by 0.0025 box stretched along Z to the given length and centred on the node,
     * so it reaches length/2 each way; a new model is made on every call.
     */
    ModelRenderable getLineModel(float length, boolean showLength){
        Vector3 vec3 = new Vector3(0.0025f, 0.0025f, length);
        ModelRenderable model = ShapeFactory.makeCube(vec3, Vector3.zero(), mOrangeMaterial);
        model.setShadowReceiver(false);
        model.setShadowCaster(false);
        return model;
    }
    public ModelRenderable getPointModel(){
        return mPointModel;
    }
    /**
     * Requires mTextView to have finished building. Each caller gets its own copy, then a
     * replacement text view starts building in the background.
     */
    public ViewRenderable getTextView(){
        ViewRenderable renderable = mTextView.makeCopy();
        makeTextModel();
        return renderable;
    }

    public Texture.Sampler getTextureSampler(){
        // Created on first use. Trilinear mipmapped filtering and REPEAT on all three axes let UV
        // scales above 1 tile the image.
        if(mSampler == null){
            mSampler =
                    Texture.Sampler.builder()
                            .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                            .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                            .setWrapModeR(Texture.Sampler.WrapMode.REPEAT)
                            .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                            .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                            .build();
        }
        return mSampler;
    }

    /**
     * true picks TEXTURE_DEFAULT and false TEXTURE_TRANSPARENT, then planeTexture is rebuilt at
     * once; the new texture reaches the plane only on a later updatePlaneTexture call.
     */
    public void setDefaultPlaneTexture(boolean isDefault){
        planeTexturePath = (isDefault ? TEXTURE_DEFAULT : TEXTURE_TRANSPARENT);
        makePlaneTexture();
    }

    public void updatePlaneTexture(ArInteractor.ArInteractorCallback interactor){
        if (interactor == null
                || interactor.getArSceneView() == null
                || interactor.getArSceneView().getPlaneRenderer() == null) {
            return;
        }
        // Without a texture the call only starts building one and returns, so the caller has to
        // call again once it may be ready.
        if(planeTexture == null){
            makePlaneTexture();
            return;
        }
        // thenAcceptBoth waits for both the plane material and planeTexture before applying the
        // parameters; a failure in either is printed and swallowed.
        interactor.getArSceneView()
                .getPlaneRenderer()
                .getMaterial()
                .thenAcceptBoth(planeTexture, (material, texture) ->
                        applySpotlightParams(interactor, material, texture))
                .exceptionally(
                    throwable -> {
                        throwable.printStackTrace();
                        return null;
                    }
                );
    }
}
