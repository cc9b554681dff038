/*
 * Runs an AndEngine live wallpaper that draws a background image behind eight additive-blended
 * snow particle systems and shifts that background with device tilt. The engine calls the setup
 * methods in its fixed order: onCreateEngineOptions picks a 1000 by 560 or 560 by 1000 camera from
 * the display shape, onCreateResources loads the particle textures and the background atlas,
 * onCreateScene builds the particle systems and the background sprite, and onPopulateScene groups
 * the systems under one Entity. Each onResumeGame rereads the shared preferences, rebuilds the
 * systems when the density text changed, swaps their velocity initializers to match the speed
 * text, and turns the acceleration sensor on or off. Acceleration readings feed setParallaxValue
 * on the parallax background, and orientation changes rescale the particle group and the sprite in
 * place.
 */
package livewallpaper.custom.customServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.screens.HomeActivity;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedPseudoSpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * Acts as the wallpaper service, its own acceleration listener and its own preference listener, so
 * the same instance is passed to enableAccelerationSensor, disableAccelerationSensor and
 * registerOnSharedPreferenceChangeListener. State lives in instance fields except MODE and klik,
 * which are static.
 */
public class RandomWallpaperService extends TouchLiveWallpaperService implements IAccelerationListener,
        SharedPreferences.OnSharedPreferenceChangeListener { 

	private static final int MAX_FRAMES_PER_SECOND = 30;

    /**
     * Camera size in scene units, set by onCreateEngineOptions: 1000 by 560 when the display is
     * wider than tall, otherwise 560 by 1000. The same pair goes to RatioResolutionPolicy, so the
     * engine keeps that aspect ratio on screen.
     */
    private int CAMERA_WIDTH;
    private int CAMERA_HEIGHT;
    /**
     * Records the layout onCreateEngineOptions chose, 1 for landscape and 0 for portrait.
     * onConfigurationChanged compares it with the new orientation to decide between restoring the
     * particle group and stretching it. Being static, it is shared by every instance of this
     * class.
     */
    private static int MODE;

    /**
     * Scene built in onCreateScene; it holds the parallax background and, after onPopulateScene,
     * the particle group.
     */
    private Scene mScene;

    /**
     * Eight particle systems in three groups, three Najmanji, three Srednji and two Najveci, each
     * drawing one texture region. promenaParticlaGustina disposes each one and assigns a new
     * object to the field, so a reference kept elsewhere keeps pointing at a disposed system after
     * a density change.
     */
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji1;
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji2;
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji3;

    BatchedPseudoSpriteParticleSystem particleSystemSrednji1;
    BatchedPseudoSpriteParticleSystem particleSystemSrednji2;
    BatchedPseudoSpriteParticleSystem particleSystemSrednji3;

    BatchedPseudoSpriteParticleSystem particleSystemNajveci1;
    BatchedPseudoSpriteParticleSystem particleSystemNajveci2;

    /**
     * Whole-bitmap textures read in onCreateResources: the Najveci pair from gfx/e1.png and
     * gfx/e2.png, Srednji from e3 to e5, Najmanji from e6 to e8.
     */
    private ITexture mSnowParticleNajmanji1;
    private ITexture mSnowParticleNajmanji2;
    private ITexture mSnowParticleNajmanji3;

    private ITexture mSnowParticleSrednji1;
    private ITexture mSnowParticleSrednji2;
    private ITexture mSnowParticleSrednji3;

    private ITexture mSnowParticleNajveci1;
    private ITexture mSnowParticleNajveci2;

    /**
     * Regions spanning each whole texture above, made with extractFromTexture; every particle
     * system built in onCreateScene or promenaParticlaGustina takes its region from these fields.
     */
    private ITextureRegion mSnowParticleRegionNajmanji1;
    private ITextureRegion mSnowParticleRegionNajmanji2;
    private ITextureRegion mSnowParticleRegionNajmanji3;

    private ITextureRegion mSnowParticleRegionSrednji1;
    private ITextureRegion mSnowParticleRegionSrednji2;
    private ITextureRegion mSnowParticleRegionSrednji3;

    private ITextureRegion mSnowParticleRegionNajveci1;
    private ITextureRegion mSnowParticleRegionNajveci2;

    private ITextureRegion mSnowParticleRegion1;
    private ITextureRegion mSnowParticleRegion2;
    private ITextureRegion mSnowParticleRegion3;

    /**
     * Preferences file named by HomeActivity.SHARED_PREFS_NAME, opened in mode 0 in onCreateScene
     * and again on each onResumeGame, with this service registered as change listener each time.
     */
    private SharedPreferences mPrefs;

    float oldpomeraj = 0.0f;
    /**
     * Background regions keyed "bg1" up to "bgN", N being MyApp.TOTAL_NUM_OF_BGDS. The
     * optionBackground preference is used directly as the key, so its stored value must be one of
     * these names for mapOfTextures.get to return a region instead of null.
     */
    HashMap<String, ITextureRegion> mapOfTextures;
    /**
     * Last tilt pair that passed the threshold in onAccelerationChanged. The next passing reading
     * is added to it before scaling, and it stays unchanged while readings stay inside the dead
     * zone.
     */
    float pomerajXPrethodni = 0;
    float pomerajYPrethodni = 0;
    int minX = -15;
    int maxX = 15;
    int minY = 2;
    int maxY = 4;

    /**
     * Velocity presets, one object per particle system and speed. The arguments are minimum and
     * maximum X velocity, then minimum and maximum Y velocity. Every preset keeps X in -70..70;
     * the speed only changes Y: slow -10..10, normal -50..50, fast -100..100. Removal from a
     * system works by object reference, so the object currently added to each system is tracked in
     * the Brzina fields further down.
     */
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);

    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji3Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);

    private VelocityParticleInitializer<Entity> BrzinaSlowNajveci1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajveci1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastNajveci1Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajveci2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -10, +10);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajveci2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -50, 50);
    private VelocityParticleInitializer<Entity> BrzinaFastNajveci2Particle = new VelocityParticleInitializer<Entity>(-70, 70, -100, 100);
    float pCenterX = 0;
    float pCenterY = 0;

    /**
     * Display metrics and pixel size, with sirina taking widthPixels and visina heightPixels. They
     * are refreshed in onCreateEngineOptions, onCreateScene, onResumeGame and in the
     * onConfigurationChanged branches that find the scene objects present.
     */
    DisplayMetrics displayMetrics;
    int sirina;
    int visina;
    float aspect;
    float X;
    float Y;
    /**
     * Selected background key read from optionBackground, for example bg2. onCreateScene looks it
     * up in mapOfTextures, and onResumeGame turns it into the asset path gfx/bg2.jpg.
     */
    String pozadina;

    /**
     * One 1100 by 1100 atlas shared by all backgrounds. Every region is created at offset 0,0, so
     * all regions in mapOfTextures address the same top-left area of this atlas.
     */
    private BitmapTextureAtlas BackgroundTexture;

    /**
     * Preference values read in onResumeGame. ParticlesEnabled shows or hides the whole particle
     * group, SnowGustina and SnowBrzina choose the density and speed presets, and Parallax turns
     * the sensor on or off. The two Boolean fields are unboxed where used, so they must be
     * assigned before promenaParticlaGustina or the Parallax test runs.
     */
    Boolean ParticlesEnabled;
    String SnowGustina;
    String SnowBrzina;
    Boolean Parallax;
    /**
     * Background sprite created in onCreateScene and handed to the parallax background;
     * onConfigurationChanged rescales it together with PozadinaEmiteri.
     */
    Sprite bg;
    /**
     * Density text last applied by promenaParticlaGustina; comparing against it lets repeated
     * resumes with the same setting skip disposing and recreating the eight systems.
     */
    String TrenutnaGustina;
    /*
    Emiteri za snijeg
     */
    RectangleParticleEmitter SnegEmiter = new RectangleParticleEmitter(500, 500, 1000, 1000);
    /**
     * Both emitters are 1000 by 1000 rectangles centred at 500,500, so particles spawn anywhere
     * from 0 to 1000 on each axis. In onCreateScene several systems share each emitter, so
     * changing one emitter's bounds would change spawning for every system built on it.
     */
    RectangleParticleEmitter SnegEmiterDesno = new RectangleParticleEmitter(500, 500, 1000, 1000);

    /**
     * The velocity initializer currently added to each system. promenaParticlaBrzina removes this
     * exact object before adding the one for the new speed; the fields are null until its first
     * call.
     */
    private VelocityParticleInitializer<Entity> BrzinaNajmanji1, BrzinaNajmanji2, BrzinaNajmanji3;
    private VelocityParticleInitializer<Entity> BrzinaSrednji1, BrzinaSrednji2, BrzinaSrednji3;
    private VelocityParticleInitializer<Entity> BrzinaNajveci1, BrzinaNajveci2;

    /**
     * Maximum live particles given to each system's constructor. The live count is roughly spawn
     * rate times lifetime and cannot pass this cap: at low density Najveci1 spawns up to 2 per
     * second for 6 seconds, about 12, but the cap of 3 holds it to 3.
     */
    private int MaxBrojCesticaNajmanji1;
    private int MaxBrojCesticaNajmanji2;
    private int MaxBrojCesticaNajmanji3;
    private int MaxBrojCesticaSrednji1;
    private int MaxBrojCesticaSrednji2;
    private int MaxBrojCesticaSrednji3;
    private int MaxBrojCesticaNajveci1;
    private int MaxBrojCesticaNajveci2;

    /**
     * Lower spawn rates, in particles per second, passed as each system's minimum rate.
     */
    private float MinNajmanji1;
    private float MinNajmanji2;
    private float MinNajmanji3;
    private float MinSrednji1;
    private float MinSrednji2;
    private float MinSrednji3;
    private float MinNajveci1;
    private float MinNajveci2;

    /**
     * Upper spawn rates, paired with the Min fields above. In every preset Min stays below Max,
     * for example 10 and 15 for Najmanji2 at normal density.
     */
    private float MaxNajmanji1;
    private float MaxNajmanji2;
    private float MaxNajmanji3;
    private float MaxSrednji1;
    private float MaxSrednji2;
    private float MaxSrednji3;
    private float MaxNajveci1;
    private float MaxNajveci2;

    /**
     * Options from the latest onCreateEngineOptions call; when onConfigurationChanged calls that
     * method again, this field and the camera fields take the new values.
     */
    EngineOptions options;
    /**
     * Rotation label written by getRotation and read straight away in onAccelerationChanged.
     */
    String orientation;
    /**
     * Parent entity for all eight particle systems, created in onPopulateScene. It stays null
     * until then; onConfigurationChanged checks for that, and the rebuild in
     * promenaParticlaGustina needs it set.
     */
    Entity PozadinaEmiteri;
    /**
     * Current tilt values in onAccelerationChanged, rounded to two decimals and, unless the
     * display is at rotation 0, taken from the swapped sensor axes.
     */
    float pomerajX, pomerajY;
    public static boolean klik = false;
    /**
     * Parallax background that draws bg and receives tilt offsets through setParallaxValue.
     */
    ParallaxSupport parallaxBackground;
    /**
     * Camera from the latest onCreateEngineOptions call, placed at 0,220 in landscape and at 220,0
     * in portrait.
     */
    private Camera mCamera;

    /**
     * Reads the current display size and chooses the layout. Wider than tall gives a 1000 by 560
     * camera with landscape sensor orientation; anything else gives 560 by 1000 with portrait
     * sensor orientation. A 1080 by 1920 display therefore takes the portrait branch. The first
     * EngineOptions argument, true, asks for fullscreen. MODE, mCamera and options are stored as
     * side effects, so calling the method again overwrites them.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        displayMetrics = new DisplayMetrics();
        // getMetrics on the default display reports the current pixel size, whose width and height
        // swap when the device rotates.
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
        sirina = displayMetrics.widthPixels;
        visina = displayMetrics.heightPixels;
        // The test is strict, so a square display falls into the portrait branch.
        if (sirina > visina) {
            CAMERA_WIDTH = 1000;
            CAMERA_HEIGHT = 560;
            MODE = 1;
            // The camera shows x from 0 to 1000 and y from 220 to 780. The emitters cover 0 to
            // 1000 on both axes, so in landscape only that middle band of the spawn square is in
            // view.
            this.mCamera = new Camera(0, 220, CAMERA_WIDTH, CAMERA_HEIGHT);        
            // RatioResolutionPolicy keeps the 1000:560 ratio on screen, leaving unused space on
            // the axis where the display's ratio differs.
            options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
            return options;
        } else {
            CAMERA_WIDTH = 560;
            CAMERA_HEIGHT = 1000;
            MODE = 0;
            // Portrait view covers x from 220 to 780 and y from 0 to 1000 of the same spawn
            // square.
            this.mCamera = new Camera(220, 0, CAMERA_WIDTH, CAMERA_HEIGHT); 
            options = new EngineOptions(true, ScreenOrientation.PORTRAIT_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), this.mCamera);
            return options;
        }
    }

    /**
     * Loads the eight particle textures and the background atlas, enables the acceleration sensor,
     * then reports completion. The engine moves on to onCreateScene only after
     * onCreateResourcesFinished, so that call must stay last.
     */
    @Override
    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
        // The PNG assets are read while each texture is constructed; an IOException is printed and
        // the steps after the try block still run.
        try {
            // BILINEAR_PREMULTIPLYALPHA filters the bitmap smoothly when scaled and premultiplies
            // its colours by alpha on load.
            mSnowParticleNajveci1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e1.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mSnowParticleNajveci2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e2.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

            mSnowParticleSrednji1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e3.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mSnowParticleSrednji2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e4.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mSnowParticleSrednji3 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e5.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

            mSnowParticleNajmanji1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e6.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mSnowParticleNajmanji2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e7.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            mSnowParticleNajmanji3 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e8.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each region spans its whole texture, so a particle draws the full image.
        mSnowParticleRegionNajveci1 = TextureRegionFactory.extractFromTexture(mSnowParticleNajveci1);
        mSnowParticleRegionNajveci2 = TextureRegionFactory.extractFromTexture(mSnowParticleNajveci2);

        mSnowParticleRegionSrednji1 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji1);
        mSnowParticleRegionSrednji2 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji2);
        mSnowParticleRegionSrednji3 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji3);

        mSnowParticleRegionNajmanji1 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji1);
        mSnowParticleRegionNajmanji2 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji2);
        mSnowParticleRegionNajmanji3 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji3);

        // load() passes each texture to the texture manager for upload; the particle systems built
        // later reach these textures through their regions.
        mSnowParticleNajveci1.load();
        mSnowParticleNajveci2.load();

        mSnowParticleSrednji1.load();
        mSnowParticleSrednji2.load();
        mSnowParticleSrednji3.load();

        mSnowParticleNajmanji1.load();
        mSnowParticleNajmanji2.load();
        mSnowParticleNajmanji3.load();

        // Pozadine
        BackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), 1100, 1100, TextureOptions.BILINEAR);
        // A new map on each call; keys are "bg" plus a number starting at 1, and every region is
        // placed at atlas offset 0,0.
        mapOfTextures = new HashMap<String, ITextureRegion>();

        // With TOTAL_NUM_OF_BGDS of 3, the loop stores keys bg1, bg2 and bg3 from gfx/bg1.jpg to
        // gfx/bg3.jpg; i starts at 0, hence the i + 1.
        for (int i = 0; i < MyApp.TOTAL_NUM_OF_BGDS; i++) {
            mapOfTextures.put("bg" + (i + 1), BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.BackgroundTexture, this, "gfx/bg" + (i + 1) + ".jpg", 0, 0));
        }
        // The atlas is loaded once, after the loop has registered all sources.
        BackgroundTexture.load();

        // The sensor is enabled here whatever the Parallax preference says; onResumeGame then
        // enables or disables it according to that preference.
        enableAccelerationSensor(this);
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    /**
     * Turns on dithering in the render options before those options reach the Engine constructor,
     * then returns a plain Engine.
     */
    @Override
    public org.andengine.engine.Engine onCreateEngine(final EngineOptions pEngineOptions) {
        pEngineOptions.getRenderOptions().setDithering(true);
        return new org.andengine.engine.Engine(pEngineOptions);
    }

    /**
     * Builds the scene in a fixed order: FPS logging, the parallax background, the eight particle
     * systems with their first settings, the preference reads, and the background sprite, then
     * hands the scene to the callback. The particle systems are not attached here; onPopulateScene
     * attaches them. TrenutnaGustina is still null at this point, so the first onResumeGame
     * replaces all eight systems built here.
     */
    @Override
    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
        // FPSLogger is registered as an engine update handler, so it runs every frame for as long
        // as the engine runs.
        this.mEngine.registerUpdateHandler(new FPSLogger());
        mScene = new Scene();
        parallaxBackground = new ParallaxSupport(152f / 255, 212f / 255, 220f / 255);



        // First Najmanji1 settings: spawn rate 5 to 15 per second and at most 150 live particles.
        MinNajmanji1 = 5;
        MaxNajmanji1 = 15;
        MaxBrojCesticaNajmanji1 = 150;
        // Constructor arguments are emitter, minimum and maximum spawn rate, maximum live
        // particles, texture region and vertex buffer manager. The Min, Max and MaxBrojCestica
        // values are copied into this call, so changing those fields later does not affect a
        // system already built.
        particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
        // GL_SRC_ALPHA, GL_ONE makes blending additive: each particle's colour, weighted by its
        // alpha, is added to what is already drawn, so overlapping flakes get brighter.
        particleSystemNajmanji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        // Particles from these first systems live a random 3 to 12 seconds; the systems rebuilt in
        // promenaParticlaGustina use a fixed 6.
        particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        // Each particle gets a random scale between 0.2 and 0.7 of its texture size when spawned.
        particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.7f));

       

        // Each particle starts at a random rotation between 0 and 50 degrees and an alpha between
        // 0.5 and 1.
        particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));


        MinNajmanji2 = 10;
        MaxNajmanji2 = 20;
        MaxBrojCesticaNajmanji2 = 200;
        // Najmanji2 spawns from SnegEmiter while Najmanji1 uses SnegEmiterDesno; both emitters
        // have the same bounds, so both spawn over the same area.
        particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
        particleSystemNajmanji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));

       
       
        particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));



        MinNajmanji3 = 15;
        MaxNajmanji3 = 25;
        MaxBrojCesticaNajmanji3 = 250;
        particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
        particleSystemNajmanji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));



      
        particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

        MinSrednji1 = 5;
        MaxSrednji1 = 10;
        MaxBrojCesticaSrednji1 = 100;
        particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
        particleSystemSrednji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));



      
        particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        // Srednji systems start more opaque, alpha 0.75 to 1, than the Najmanji ones at 0.5 to 1.
        particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

        // Two rotation modifiers each turn a particle from 0 to 360 degrees over a six second
        // window, the first for ages 0 to 6 seconds and the second for ages 6 to 12.
        particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
        particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


        MinSrednji2 = 10;
        MaxSrednji2 = 15;
        MaxBrojCesticaSrednji2 = 150;
        particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
        particleSystemSrednji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));



      
        particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

        particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
        particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


        MinSrednji3 = 10;
        MaxSrednji3 = 15;
        MaxBrojCesticaSrednji3 = 150;
        particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
        particleSystemSrednji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));



      
        particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

        particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
        particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


        // Najveci systems spawn only 1 to 2 per second with at most 20 alive, and their particles
        // live 1 to 6 seconds, shorter than in the other groups.
        MinNajveci1 = 1;
        MaxNajveci1 = 2;
        MaxBrojCesticaNajveci1 = 20;
        particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
        particleSystemNajveci1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(1, 6));
        // A scale range of 0.5 to 2 lets these particles reach twice their texture size.
        particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(.5f, 2f));



        
        particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));

        particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
        particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));

        MinNajveci2 = 1;
        MaxNajveci2 = 2;
        MaxBrojCesticaNajveci2 = 20;
        particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
        particleSystemNajveci2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(1, 6));
        particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(.5f, 2f));


        

        particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));

        particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
        particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));

        // Shared Preferences
        mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
        // Registers this service as the change listener; onSharedPreferenceChanged has an empty
        // body, so the values are taken from the explicit get calls that follow.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null); // forces an onSharedPreferenceChanged on all options.
        // Each read falls back to a string resource when the key is not stored yet.
        pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
        SnowBrzina = mPrefs.getString("optionSnowSpeed", getString(R.string.firstSnowSpeed));
        SnowGustina = mPrefs.getString("optionSnowDensity", getString(R.string.firstSnowDensity));

        // Sprite pozadine
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(metrics);
        sirina = metrics.widthPixels;
        visina = metrics.heightPixels;
        // Portrait places the sprite at -270,-50 and landscape at -50,-270, so the image starts
        // above and to the left of the scene origin. When pozadina is not a key in mapOfTextures,
        // get returns null and the sprite is built with a null region.
        if (visina > sirina) { // Portrait
            bg = new Sprite(-270, -50, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());
        } else { // Landscape
            bg = new Sprite(-50, -270, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());
        }
        // The sprite goes into the parallax background as a 2D entity with two 0.1 factors; it is
        // not attached to the scene as a child.
        parallaxBackground.attachParallaxEntity(new ParallaxSupport.ParallaxBackground2dEntity(0.1f, 0.1f, bg));

        // With the background enabled, the scene draws the parallax background each frame before
        // its children.
        mScene.setBackground(parallaxBackground);
        mScene.setBackgroundEnabled(true);
        // Must stay last: the engine goes on to onPopulateScene only after this callback.
        pOnCreateSceneCallback.onCreateSceneFinished(mScene);
    }

    /**
     * Groups the eight particle systems under a new PozadinaEmiteri and attaches that one entity
     * to the scene, so visibility, scale and position changes made elsewhere apply to all systems
     * at once. Children draw in attach order, so the Najmanji systems draw first and the Najveci
     * systems last, on top.
     */
    @Override
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
        PozadinaEmiteri = new Entity();

        PozadinaEmiteri.attachChild(particleSystemNajmanji1);
        PozadinaEmiteri.attachChild(particleSystemNajmanji2);
        PozadinaEmiteri.attachChild(particleSystemNajmanji3);

        PozadinaEmiteri.attachChild(particleSystemSrednji1);
        PozadinaEmiteri.attachChild(particleSystemSrednji2);
        PozadinaEmiteri.attachChild(particleSystemSrednji3);

        PozadinaEmiteri.attachChild(particleSystemNajveci1);
        PozadinaEmiteri.attachChild(particleSystemNajveci2);

        // The group goes onto the mScene field from onCreateScene; the pScene argument is not
        // used.
        mScene.attachChild(PozadinaEmiteri);
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    /**
     * Accuracy changes are ignored; only onAccelerationChanged acts on readings.
     */
    @Override
    public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
    }

    /**
     * Turns a sensor reading into a background offset. The axes are swapped unless the display is
     * at rotation 0, each value is rounded to two decimals, and the offset changes only when both
     * axes leave a 0.15 dead zone in the same reading.
     */
    @Override
    public void onAccelerationChanged(AccelerationData pAccelerationData) {
        // Overwrites the accuracy stored on the reading object; nothing later in this method reads
        // it.
        pAccelerationData.setAccuracy(1);
        orientation = getRotation(this);
        // Only rotation 0 counts as portrait here; a display turned 180 degrees reports reverse
        // portrait and takes the swapped branch, as do both landscape rotations.
        if (orientation.equalsIgnoreCase("portrait")) {
            pomerajX = precision(2, pAccelerationData.getX());
            pomerajY = precision(2, pAccelerationData.getY());
        } else {
            pomerajX = precision(2, pAccelerationData.getY());
            pomerajY = precision(2, pAccelerationData.getX());
        }

        // True only when both pomerajX and pomerajY exceed 0.15 in size, in any of the four sign
        // combinations. For example 0.20 and -0.30 passes, while 0.20 and 0.10 fails because Y
        // lies inside the dead zone.
        if (((pomerajX > 0.15f) && (pomerajY > 0.15f)) || (pomerajX > 0.15f) && (pomerajY < -0.15f) || (pomerajX < -0.15f) && (pomerajY < -0.15f) || (pomerajX < -0.15f) && (pomerajY > 0.15f)) {
            // The offset is the previous passing pair plus the current pair, times 17: previous
            // 0.20, 0.30 and current 0.30, 0.40 give 8.5 and 11.9. Storing the current values
            // after the call makes them the previous pair for the next passing reading.
            parallaxBackground.setParallaxValue((pomerajXPrethodni + pomerajX) * 17, (pomerajYPrethodni + pomerajY) * 17);
            pomerajXPrethodni = pomerajX;
            pomerajYPrethodni = pomerajY;
        }
    }

    /**
     * Empty: preference changes take effect on the next onResumeGame, which rereads each value
     * itself.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Runs each time the wallpaper becomes visible. It rereads the preferences, refreshes the
     * screen size, sets the sensor state from Parallax, reapplies density and then speed, and
     * replaces the background atlas source with the selected image.
     */
    @Override
    public void onResumeGame() {
        super.onResumeGame();
        mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null); // forces an onSharedPreferenceChanged on all options.
        // A change made while the wallpaper was hidden is picked up here. pozadina, SnowBrzina and
        // SnowGustina fall back to string resources when unset, Parallax and ParticlesEnabled to
        // true.
        pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
        SnowBrzina = mPrefs.getString("optionSnowSpeed", getString(R.string.firstSnowSpeed));
        SnowGustina = mPrefs.getString("optionSnowDensity", getString(R.string.firstSnowDensity));
        Parallax = mPrefs.getBoolean("optionParallax", true);
        ParticlesEnabled = mPrefs.getBoolean("optionEnableParticles", true);
        // Screen Resolution
        displayMetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
        sirina = displayMetrics.widthPixels;
        visina = displayMetrics.heightPixels;
        // With Parallax off the sensor is disabled, so onAccelerationChanged stops receiving
        // readings and no further setParallaxValue calls are made.
        if (Parallax) {
            enableAccelerationSensor(this);
        } else {
            disableAccelerationSensor();
        }
        // Density goes first: a rebuild creates systems without any velocity initializer, and the
        // speed step that follows adds one to each new system.
        promenaParticlaGustina();
        promenaParticlaBrzina();
        // Clears the atlas sources and adds only gfx/<pozadina>.jpg at offset 0,0. The returned
        // region is not stored; bg keeps the region it got in onCreateScene, which also starts at
        // 0,0 in this atlas.
        BackgroundTexture.clearTextureAtlasSources();
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.BackgroundTexture, this, "gfx/" + pozadina + ".jpg", 0, 0);
    }

    /**
     * Stops acceleration delivery to this listener through the engine and returns the engine's
     * result; the callers in this class ignore it.
     */
    protected boolean disableAccelerationSensor() {
        return this.mEngine.disableAccelerationSensor(this);
    }

    /**
     * Turns off the sensor while the wallpaper is hidden; onResumeGame turns it back on only when
     * Parallax is true.
     */
    @Override
    public void onPauseGame() {
        super.onPauseGame();
        disableAccelerationSensor();
    }

    /**
     * Calls stopSelf and requests a garbage collection before the superclass teardown; System.gc
     * only asks the runtime, which may defer the collection.
     */
    @Override
    public void onDestroy() {
        this.stopSelf();
        System.gc();
        super.onDestroy();
    }

    /**
     * Adapts the existing scene to a rotation instead of rebuilding it. When the new orientation
     * matches MODE, onCreateEngineOptions runs again and the particle group and sprite return to
     * scale 1; when it differs, they are stretched by 1.79 on one axis and 0.56 on the other. If
     * PozadinaEmiteri or bg is still null, onCreate() is called instead. Orientations other than
     * portrait and landscape leave everything as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (MODE == 0) { // Portrait

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // Child Portrait
                // Rerunning onCreateEngineOptions recomputes MODE, the camera size, mCamera and
                // options from the current display; the options it returns are discarded here.
                onCreateEngineOptions();
                if ((PozadinaEmiteri != null) && (bg != null)) {
                    // Scale 1 and position 0,0 undo a stretch left by an earlier mismatched
                    // rotation; bg only has its scale reset, since these branches never move it.
                    PozadinaEmiteri.setScale(1);
                    PozadinaEmiteri.setPosition(0, 0);
                    bg.setScale(1);

                    displayMetrics = new DisplayMetrics();
                    WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                } else {
                    // onCreate() is the service's own creation callback, called directly here when
                    // the scene objects do not exist yet.
                    onCreate();
                }

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Child Landscape
                if ((PozadinaEmiteri != null) && (bg != null)) {
                    // Portrait layout on a landscape screen: the group is squeezed to 0.56
                    // horizontally, stretched to 1.79 vertically and moved to 220,-340; bg gets
                    // the same scale but keeps its position.
                    PozadinaEmiteri.setScaleY(1.79f);
                    PozadinaEmiteri.setScaleX(0.56f);
                    PozadinaEmiteri.setPosition(220, -340);
                    bg.setScaleY(1.79f);
                    bg.setScaleX(0.56f);
                    
                    displayMetrics = new DisplayMetrics();
                    WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                } else {
                    onCreate();
                }
            }
        } else if (MODE == 1) { // Landscape

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // Child Portrait
                if ((PozadinaEmiteri != null) && (bg != null)) {
                    // Landscape layout on a portrait screen: the opposite stretch, 1.79 wide and
                    // 0.56 high, with the group moved to -400,220.
                    PozadinaEmiteri.setScaleY(0.56f);
                    PozadinaEmiteri.setScaleX(1.79f);
                    PozadinaEmiteri.setPosition(-400, 220);
                    bg.setScaleY(0.56f);
                    bg.setScaleX(1.79f);

                    displayMetrics = new DisplayMetrics();
                    WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                } else {
                    onCreate();
                }

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Child Landscape
                // Landscape screen in landscape mode: the same restore as the portrait-in-portrait
                // branch.
                onCreateEngineOptions();
                if ((PozadinaEmiteri != null) && (bg != null)) {
                    PozadinaEmiteri.setScale(1);
                    PozadinaEmiteri.setPosition(0, 0);
                    bg.setScale(1);

                    displayMetrics = new DisplayMetrics();
                    WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                } else {
                    onCreate();
                }

            }
        }
    }

    /**
     * Applies the SnowBrzina speed to all eight systems. For each system it removes the object
     * recorded in its Brzina field, records the preset for the chosen speed and adds that, so a
     * system ends up with the new preset. The comparison ignores case; any other text leaves every
     * system unchanged. On the first call the Brzina fields are still null, and those nulls are
     * what gets passed to removeParticleInitializer. SnowBrzina must be non-null.
     */
    void promenaParticlaBrzina() {
        if (SnowBrzina.equalsIgnoreCase("slow")) {
            particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
            particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
            particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);

            particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
            particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
            particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);

            particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
            particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);

            // Slow example: Najmanji1 gets BrzinaSlowNajmanji1Particle, so new particles start
            // with X velocity between -70 and 70 and Y between -10 and 10. The initializer acts at
            // spawn, so particles already alive keep the velocity they were given.
            BrzinaNajmanji1 = BrzinaSlowNajmanji1Particle;
            particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

            BrzinaNajmanji2 = BrzinaSlowNajmanji2Particle;
            particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

            BrzinaNajmanji3 = BrzinaSlowNajmanji3Particle;
            particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

            BrzinaSrednji1 = BrzinaSlowSrednji1Particle;
            particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

            BrzinaSrednji2 = BrzinaSlowSrednji2Particle;
            particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

            BrzinaSrednji3 = BrzinaSlowSrednji3Particle;
            particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

            BrzinaNajveci1 = BrzinaSlowNajveci1Particle;
            particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

            BrzinaNajveci2 = BrzinaSlowNajveci2Particle;
            particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);
        } else if (SnowBrzina.equalsIgnoreCase("normal")) {
            particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
            particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
            particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);

            particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
            particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
            particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);

            particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
            particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);

            // Normal presets widen Y to -50..50 while X stays at -70..70.
            BrzinaNajmanji1 = BrzinaNormalNajmanji1Particle;
            particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

            BrzinaNajmanji2 = BrzinaNormalNajmanji2Particle;
            particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

            BrzinaNajmanji3 = BrzinaNormalNajmanji3Particle;
            particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

            BrzinaSrednji1 = BrzinaNormalSrednji1Particle;
            particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

            BrzinaSrednji2 = BrzinaNormalSrednji2Particle;
            particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

            BrzinaSrednji3 = BrzinaNormalSrednji3Particle;
            particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

            BrzinaNajveci1 = BrzinaNormalNajveci1Particle;
            particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

            BrzinaNajveci2 = BrzinaNormalNajveci2Particle;
            particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);

        } else if (SnowBrzina.equalsIgnoreCase("fast")) {
            particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
            particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
            particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);

            particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
            particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
            particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);

            particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
            particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);

            // Fast presets widen Y to -100..100 while X stays at -70..70.
            BrzinaNajmanji1 = BrzinaFastNajmanji1Particle;
            particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

            BrzinaNajmanji2 = BrzinaFastNajmanji2Particle;
            particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

            BrzinaNajmanji3 = BrzinaFastNajmanji3Particle;
            particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

            BrzinaSrednji1 = BrzinaFastSrednji1Particle;
            particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

            BrzinaSrednji2 = BrzinaFastSrednji2Particle;
            particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

            BrzinaSrednji3 = BrzinaFastSrednji3Particle;
            particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

            BrzinaNajveci1 = BrzinaFastNajveci1Particle;
            particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

            BrzinaNajveci2 = BrzinaFastNajveci2Particle;
            particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);

        }
    }

    /**
     * Shows or hides the particle group from ParticlesEnabled, then, only when the density text
     * changed, rebuilds all eight systems for low, normal or high. Each rebuild step detaches the
     * old system, disposes it, sets the rate and cap fields, builds a new system with the same
     * texture and blending, adds lifetime, scale, rotation and alpha initializers plus fade
     * modifiers, and attaches it again. New systems carry no velocity initializer;
     * promenaParticlaBrzina adds it afterwards.
     */
    void promenaParticlaGustina() {
        // The null check guards only the visibility call; the rebuild below calls detachChild on
        // PozadinaEmiteri, so it needs onPopulateScene to have run.
        if (PozadinaEmiteri != null) { 
            PozadinaEmiteri.setVisible(ParticlesEnabled);
        }
        // Rebuilds only when the density text differs from the last one applied. TrenutnaGustina
        // starts null, so the first call always rebuilds.
        if (!SnowGustina.equals(TrenutnaGustina)) {
            // Stored before the branch runs, so an unrecognised value is recorded as well and a
            // later call with the same text does nothing.
            TrenutnaGustina = SnowGustina;
            if (SnowGustina.equalsIgnoreCase("low")) {

                // Low density starts here. Detach comes before dispose, and the field is then
                // pointed at a newly built system.
                PozadinaEmiteri.detachChild(particleSystemNajmanji1);
                particleSystemNajmanji1.dispose();
                // Low values for Najmanji1: 1 to 5 spawns per second, at most 50 alive; at 5 per
                // second with a 6 second life about 30 are alive, under the cap.
                MinNajmanji1 = 1;
                MaxNajmanji1 = 5;
                MaxBrojCesticaNajmanji1 = 50;
                particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                particleSystemNajmanji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                // With a single argument every particle lives exactly 6 seconds, unlike the 3 to
                // 12 second range used in onCreateScene.
                particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.7f));

                
                particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));


                // Alpha fades in from 0 to 1 between ages 1 and 3 seconds and out from 1 to 0
                // between 3 and 6, reaching 0 as the 6 second life ends; before age 1 the alpha
                // from AlphaParticleInitializer stays in effect.
                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));


                // Attaching appends to the end of the child list. Since the systems are rebuilt
                // one after another in the same order onPopulateScene used, the final draw order
                // is the same as before the rebuild.
                PozadinaEmiteri.attachChild(particleSystemNajmanji1);
                PozadinaEmiteri.detachChild(particleSystemNajmanji2);
                particleSystemNajmanji2.dispose();
                MinNajmanji2 = 2;
                MaxNajmanji2 = 6;
                MaxBrojCesticaNajmanji2 = 60;
                particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                particleSystemNajmanji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));

              
                particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));



                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(particleSystemNajmanji3);
                particleSystemNajmanji3.dispose();
                MinNajmanji3 = 3;
                MaxNajmanji3 = 7;
                MaxBrojCesticaNajmanji3 = 70;
                particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                particleSystemNajmanji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.8f));

               
                particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));


                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji3);

                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                MinSrednji1 = 1;
                MaxSrednji1 = 3;
                MaxBrojCesticaSrednji1 = 30;
                particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                particleSystemSrednji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));



               
                particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));

                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                MinSrednji2 = 1;
                MaxSrednji2 = 3;
                MaxBrojCesticaSrednji2 = 30;
                particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                particleSystemSrednji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));


              
                particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));



                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                MinSrednji3 = 1;
                MaxSrednji3 = 3;
                MaxBrojCesticaSrednji3 = 30;
                particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                particleSystemSrednji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));


                

                particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));


                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji3);
                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();

                // Najveci1 at low density is capped at 3: with 1 to 2 spawns per second over 6
                // seconds the cap, not the rate, limits the count.
                MinNajveci1 = 1;
                MaxNajveci1 = 2;
                MaxBrojCesticaNajveci1 = 3;

                particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());

                particleSystemNajveci1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);


                particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));

               
                particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));


                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemNajveci1);

                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();

                MinNajveci2 = 1;
                MaxNajveci2 = 2;
                MaxBrojCesticaNajveci2 = 3;

                particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                particleSystemNajveci2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                
                particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));

              
                particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));

                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));

                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));
                PozadinaEmiteri.attachChild(particleSystemNajveci2);

            } else if (SnowGustina.equalsIgnoreCase("normal")) {

                PozadinaEmiteri.detachChild(particleSystemNajmanji1);
                particleSystemNajmanji1.dispose();
                // Normal density: Najmanji1 spawns 5 to 10 per second with a cap of 100, Najmanji2
                // and Najmanji3 10 to 15 with a cap of 150, the Srednji systems 5 to 10 with a cap
                // of 80, and the Najveci systems 1 to 2 with a cap of 10.
                MinNajmanji1 = 5;
                MaxNajmanji1 = 10;
                MaxBrojCesticaNajmanji1 = 100;
                particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                particleSystemNajmanji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.7f));


               
                particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));


                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji1);
                PozadinaEmiteri.detachChild(particleSystemNajmanji2);
                particleSystemNajmanji2.dispose();
                MinNajmanji2 = 10;
                MaxNajmanji2 = 15;
                MaxBrojCesticaNajmanji2 = 150;
                particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                particleSystemNajmanji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));


               
                particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));



                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(particleSystemNajmanji3);
                particleSystemNajmanji3.dispose();
                MinNajmanji3 = 10;
                MaxNajmanji3 = 15;
                MaxBrojCesticaNajmanji3 = 150;
                particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                particleSystemNajmanji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.8f));


                 
                particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));



                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji3);

                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                // At 10 spawns per second for 6 seconds about 60 Srednji1 particles are alive,
                // under the cap of 80.
                MinSrednji1 = 5;
                MaxSrednji1 = 10;
                MaxBrojCesticaSrednji1 = 80;
                particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                particleSystemSrednji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));

                

                particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));


                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                MinSrednji2 = 5;
                MaxSrednji2 = 10;
                MaxBrojCesticaSrednji2 = 80;
                particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                particleSystemSrednji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));




                particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));


                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));


                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));

                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                MinSrednji3 = 5;
                MaxSrednji3 = 10;
                MaxBrojCesticaSrednji3 = 80;
                particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                particleSystemSrednji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));



                particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji3);
                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();
                MinNajveci1 = 1;
                MaxNajveci1 = 2;
                // At 2 spawns per second for 6 seconds about 12 would be alive, so the cap of 10
                // limits Najveci1 at normal density.
                MaxBrojCesticaNajveci1 = 10;
                particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
                particleSystemNajveci1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));


             
                particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));



                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemNajveci1);
                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();
                MinNajveci2 = 1;
                MaxNajveci2 = 2;
                MaxBrojCesticaNajveci2 = 10;
                particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                particleSystemNajveci2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                
                particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));



               
                particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));

                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                PozadinaEmiteri.attachChild(particleSystemNajveci2);
            } else if (SnowGustina.equalsIgnoreCase("high")) {

                PozadinaEmiteri.detachChild(particleSystemNajmanji1);
                particleSystemNajmanji1.dispose();
                // High density: Najmanji1 spawns 10 to 15 per second with a cap of 150, Najmanji2
                // and Najmanji3 15 to 20 with a cap of 200, the Srednji systems 6 to 12 with a cap
                // of 100, and the Najveci systems 1 to 3 with a cap of 40.
                MinNajmanji1 = 10;
                MaxNajmanji1 = 15;
                MaxBrojCesticaNajmanji1 = 150;
                // In this branch each system, including Najmanji1, Srednji2 and Najveci2, spawns
                // from SnegEmiter; the two emitters have equal bounds, so the spawn area is the
                // same as in the other presets.
                particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                particleSystemNajmanji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.7f));



            
                particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));


                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));


                PozadinaEmiteri.attachChild(particleSystemNajmanji1);
                PozadinaEmiteri.detachChild(particleSystemNajmanji2);
                particleSystemNajmanji2.dispose();
                // At 20 spawns per second for 6 seconds about 120 are alive, under the cap of 200.
                MinNajmanji2 = 15;
                MaxNajmanji2 = 20;
                MaxBrojCesticaNajmanji2 = 200;
                particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                particleSystemNajmanji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));


              
                particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));


                PozadinaEmiteri.attachChild(particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(particleSystemNajmanji3);
                particleSystemNajmanji3.dispose();
                MinNajmanji3 = 15;
                MaxNajmanji3 = 20;
                MaxBrojCesticaNajmanji3 = 200;
                particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                particleSystemNajmanji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.8f));

               
                particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));



                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajmanji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                PozadinaEmiteri.attachChild(particleSystemNajmanji3);

                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                MinSrednji1 = 6;
                MaxSrednji1 = 12;
                MaxBrojCesticaSrednji1 = 100;
                particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                particleSystemSrednji1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));

             
                particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));


                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));


                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                MinSrednji2 = 6;
                MaxSrednji2 = 12;
                MaxBrojCesticaSrednji2 = 100;
                particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                particleSystemSrednji2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));


              

                particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                MinSrednji3 = 6;
                MaxSrednji3 = 12;
                MaxBrojCesticaSrednji3 = 100;
                particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                particleSystemSrednji3.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

                particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1f));


               

                particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));

                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemSrednji3.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemSrednji3);
                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();
                MinNajveci1 = 1;
                MaxNajveci1 = 3;
                // At 3 spawns per second for 6 seconds about 18 are alive, below the cap of 40.
                MaxBrojCesticaNajveci1 = 40;
                particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
                particleSystemNajveci1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);


                particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));



              
                particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));


                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci1.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));



                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                PozadinaEmiteri.attachChild(particleSystemNajveci1);
                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();
                MinNajveci2 = 1;
                MaxNajveci2 = 3;
                MaxBrojCesticaNajveci2 = 40;
                particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                particleSystemNajveci2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);


                
                particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
                particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));


             
                particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));


                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0f, 360f));
                particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0f, 360f));


                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(1f, 3f, 0.0f, 1f));
                particleSystemNajveci2.addParticleModifier(new AlphaParticleModifier<Entity>(3f, 6f, 1.0f, 0f));

                PozadinaEmiteri.attachChild(particleSystemNajveci2);
            }
        }
    }

    /**
     * Rounds a Float to decimalPlace digits through its decimal string and returns the result as a
     * float, which can differ from the decimal in its last bits. A null argument throws
     * NullPointerException when it is unboxed for Float.toString.
     */
    public static Float precision(int decimalPlace, Float d) {
        // Float.toString gives the shortest decimal that identifies the float, for example 0.1f
        // prints as 0.1, so rounding works on those printed digits rather than on the binary
        // value.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        // ROUND_HALF_DOWN moves an exact half toward zero: with 2 places 0.125 becomes 0.12,
        // -0.125 becomes -0.12, and 0.126 becomes 0.13.
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
        return bd.floatValue();
    }

    /**
     * Maps the default display's rotation to a label and also stores it in orientation: rotation 0
     * gives portrait, 90 landscape, 180 reverse portrait, and 270 or any other value reverse
     * landscape. The label follows the rotation from the device's natural orientation, not the
     * screen's current shape.
     */
    public String getRotation(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        // getOrientation returns the same Surface.ROTATION_ constants as Display.getRotation.
        final int rotation = defaultDisplay.getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = "portrait";
                return "portrait";
            case Surface.ROTATION_90:
                orientation = "landscape";
                return "landscape";
            case Surface.ROTATION_180:
                orientation = "reverse portrait";
                return "reverse portrait";
            // ROTATION_270 shares the default branch, so any unexpected value is also reported as
            // reverse landscape.
            case Surface.ROTATION_270:
            default:
                orientation = "reverse landscape";
                return "reverse landscape";
        }
    } 
}
