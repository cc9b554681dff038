/*
 * Runs an AndEngine live wallpaper that shows one background image on a parallax layer, with eight
 * additively blended particle systems drawn in front of it. The engine calls the overrides in
 * lifecycle order. onCreateEngineOptions picks a portrait or landscape camera from the display
 * size. onCreateResources loads the eight particle textures and every background into one atlas.
 * onCreateScene builds the background and a first set of particle systems, and onPopulateScene
 * groups the systems under a single Entity. Each onResumeGame rereads the shared preferences,
 * rebuilds the particle systems when the density text has changed, and then swaps in the velocity
 * preset for the chosen speed. Accelerometer readings shift the parallax offset, and configuration
 * changes rescale the particle group and background when the device turns away from the
 * orientation fixed at engine creation.
 */
package livewallpaper.custom.customServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.screens.HomeActivity;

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
import org.andengine.ui.IGameInterface;

/**
 * The service is its own accelerometer listener and its own preference listener, so the same
 * instance is passed to enableAccelerationSensor and to registerOnSharedPreferenceChangeListener.
 * The deprecation suppression covers calls such as Display.getOrientation in getRotation and
 * BigDecimal.ROUND_HALF_DOWN in precision. All state lives in instance fields except MODE and
 * klik, which are static and therefore shared by every instance in the process.
 */
@SuppressWarnings("deprecation")
public class CloverWallpaperService extends TouchLiveWallpaperService implements IAccelerationListener, SharedPreferences.OnSharedPreferenceChangeListener{

    private static final int MAX_FRAMES_PER_SECOND = 30;
    /**
     * Set in onCreateEngineOptions: 0 when the display was taller than wide, 1 when it was wider.
     * onConfigurationChanged compares each new orientation against it, so it records the layout
     * the camera was built for, not the current one.
     */
    private static int  MODE;
    public static boolean klik = false;
    private Camera mCamera;
    /**
     * Camera size in scene units, assigned only in onCreateEngineOptions: 560 by 1000 for
     * portrait, 1000 by 560 for landscape. 1000 / 560 ≈ 1.786 and 560 / 1000 = 0.56, the same
     * ratios as the 1.79 and 0.56 scales used in onConfigurationChanged.
     */
    private int CAMERA_HEIGHT;
    private int CAMERA_WIDTH;
    /**
     * pomerajX and pomerajY hold the latest accelerometer reading, rounded to two places and
     * mapped to screen axes. pomerajXPrethodni and pomerajYPrethodni keep the last reading that
     * passed the threshold in onAccelerationChanged, and that reading is added to the next
     * accepted one.
     */
    float pomerajX, pomerajY, oldpomeraj=0, pomerajXPrethodni=0,pomerajYPrethodni=0;
    int minX =-15;
    int maxX = 15;
    int minY = 2;
    int maxY = 4 ;
    /**
     * Holds the last EngineOptions built. onConfigurationChanged rebuilds it through
     * onCreateEngineOptions when the device returns to its starting orientation.
     */
    EngineOptions options;
    /**
     * Preferences file named by HomeActivity.SHARED_PREFS_NAME. It is fetched again, and this
     * service re-registered as listener, in both onCreateScene and onResumeGame.
     */
    private SharedPreferences mPrefs;
    DisplayMetrics displayMetrics;
    /**
     * Last label produced by getRotation. It is written inside getRotation and again by its caller
     * in onAccelerationChanged.
     */
    String orientation;
    /**
     * Display width and height in pixels. They are refreshed in onCreateEngineOptions,
     * onCreateScene, onResumeGame and each handled branch of onConfigurationChanged. Only the
     * comparison between them (wider or taller) drives a choice in this class.
     */
    int sirina;
    int visina;
    private Scene mScene;
    /**
     * Background regions keyed "bg1", "bg2" and so on up to MyApp.TOTAL_NUM_OF_BGDS, filled in
     * onCreateResources. onCreateScene looks up the preference value pozadina here, so that value
     * has to be one of these keys.
     */
    HashMap<String,ITextureRegion> mapOfTextures;
    /**
     * A single 1100 × 1100 atlas backs every background region in mapOfTextures. onResumeGame
     * clears and refills it.
     */
    private BitmapTextureAtlas BackgroundTexture;

    /**
     * Background sprite built in onCreateScene and wrapped in the parallax entity.
     * onConfigurationChanged scales it together with PozadinaEmiteri so the two stay aligned.
     */
    Sprite bg;
    /**
     * Textures for the eight particle kinds, loaded from gfx/e1.png through gfx/e8.png in
     * onCreateResources. Each ITextureRegion below covers one of them whole and is what the
     * particle systems draw.
     */
    private ITexture mSnowParticleNajveci1;
    private ITexture mSnowParticleNajveci2;
    private ITexture mSnowParticleSrednji1;
    private ITexture mSnowParticleSrednji2;
    private ITexture mSnowParticleSrednji3;
    private ITexture mSnowParticleNajmanji1;
    private ITexture mSnowParticleNajmanji2;
    private ITexture mSnowParticleNajmanji3;

    private ITextureRegion mSnowParticleRegionNajveci1;
    private ITextureRegion mSnowParticleRegionNajveci2;
    private ITextureRegion mSnowParticleRegionSrednji1;
    private ITextureRegion mSnowParticleRegionSrednji2;
    private ITextureRegion mSnowParticleRegionSrednji3;
    private ITextureRegion mSnowParticleRegionNajmanji1;
    private ITextureRegion mSnowParticleRegionNajmanji2;
    private ITextureRegion mSnowParticleRegionNajmanji3;
    private ITextureRegion mSnowParticleRegion1;
    private ITextureRegion mSnowParticleRegion2;
    private ITextureRegion mSnowParticleRegion3;

    /**
     * The eight particle systems. onCreateScene creates them, onPopulateScene attaches them to
     * PozadinaEmiteri, and promenaParticlaGustina disposes and replaces each one. Any code holding
     * a system has to read it from these fields again after a density change.
     */
    BatchedPseudoSpriteParticleSystem particleSystemNajveci1;
    BatchedPseudoSpriteParticleSystem particleSystemNajveci2;
    BatchedPseudoSpriteParticleSystem particleSystemSrednji1;
    BatchedPseudoSpriteParticleSystem particleSystemSrednji2;
    BatchedPseudoSpriteParticleSystem particleSystemSrednji3;
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji1;
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji2;
    BatchedPseudoSpriteParticleSystem particleSystemNajmanji3;

    /**
     * Parent entity of all eight particle systems; it stays null until onPopulateScene runs.
     * Visibility, scale and position set on it apply to every particle at once, and
     * promenaParticlaGustina and onConfigurationChanged use it that way.
     */
    Entity PozadinaEmiteri;

    /**
     * Velocity presets, one per speed for each particle system, built once and swapped in by
     * promenaParticlaBrzina. The arguments are minimum and maximum X velocity, then minimum and
     * maximum Y velocity, in units per second. All Y values are negative, so every particle moves
     * toward lower Y. For Najmanji1 on slow, X is picked between -60 and 60 and Y between -20 and
     * -70. The three speeds differ mainly in vertical speed.
     */
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji1Particle = new VelocityParticleInitializer<Entity>(-60, 60, -20, -70);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji1Particle = new VelocityParticleInitializer<Entity>(-60, 60, -50, -100);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji1Particle = new VelocityParticleInitializer<Entity>(-60, 60, -80, -130);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji2Particle = new VelocityParticleInitializer<Entity>(-60, 60, -40, -70);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji2Particle = new VelocityParticleInitializer<Entity>(-60, 60, -60, -100);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji2Particle = new VelocityParticleInitializer<Entity>(-60, 60, -90, -140);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji3Particle = new VelocityParticleInitializer<Entity>(-60, 60, -30, -70);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji3Particle = new VelocityParticleInitializer<Entity>(-60, 60, -50, -100);
    private VelocityParticleInitializer<Entity> BrzinaFastNajmanji3Particle = new VelocityParticleInitializer<Entity>(-60, 60, -80, -130);

    /**
     * The Srednji presets widen the X range from ±60 on slow to ±90 on normal and fast, while the
     * Y range grows more negative. For example, Srednji1 goes from -40…-120 on slow to -100…-200
     * on fast.
     */
    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji1Particle = new VelocityParticleInitializer<Entity>(-60, 60, -40, -120);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji1Particle = new VelocityParticleInitializer<Entity>(-90, 90, -70, -170);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji1Particle = new VelocityParticleInitializer<Entity>(-90, 90, -100, -200);
    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji2Particle = new VelocityParticleInitializer<Entity>(-60, 60, -5, -110);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji2Particle = new VelocityParticleInitializer<Entity>(-90, 90, -80, -180);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji2Particle = new VelocityParticleInitializer<Entity>(-90, 90, -110, -210);
    private VelocityParticleInitializer<Entity> BrzinaSlowSrednji3Particle = new VelocityParticleInitializer<Entity>(-60, 60, -50, -90);
    private VelocityParticleInitializer<Entity> BrzinaNormalSrednji3Particle = new VelocityParticleInitializer<Entity>(-90, 90, -80, -120);
    private VelocityParticleInitializer<Entity> BrzinaFastSrednji3Particle = new VelocityParticleInitializer<Entity>(-90, 90, -110, -150);

    /**
     * The Najveci1 presets use only negative X and the Najveci2 presets only positive X, so these
     * two layers drift in opposite horizontal directions. Their Y speeds are several times those
     * of the smaller layers.
     */
    private VelocityParticleInitializer<Entity> BrzinaSlowNajveci1Particle = new VelocityParticleInitializer<Entity>(-250, -450, -150, -400);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajveci1Particle = new VelocityParticleInitializer<Entity>(-250, -450, -200, -480);
    private VelocityParticleInitializer<Entity> BrzinaFastNajveci1Particle = new VelocityParticleInitializer<Entity>(-250, -450, -250, -530);
    private VelocityParticleInitializer<Entity> BrzinaSlowNajveci2Particle = new VelocityParticleInitializer<Entity>(250, 350, -300, -360);
    private VelocityParticleInitializer<Entity> BrzinaNormalNajveci2Particle = new VelocityParticleInitializer<Entity>(350, 450, -400, -460);
    private VelocityParticleInitializer<Entity> BrzinaFastNajveci2Particle = new VelocityParticleInitializer<Entity>(350, 450, -450, -510);

    /**
     * Spawn-rate bounds and particle capacity for each system. They are read only when a
     * BatchedPseudoSpriteParticleSystem is constructed, so changing a field alone changes nothing.
     * promenaParticlaGustina sets them and then builds a new system from them.
     */
    private int MaxBrojCesticaNajveci1;
    private float MinNajveci1;
    private float MaxNajveci1;
    private int MaxBrojCesticaNajveci2;
    private float MinNajveci2;
    private float MaxNajveci2;
    private int MaxBrojCesticaSrednji1;
    private float MinSrednji1;
    private float MaxSrednji1;
    private int MaxBrojCesticaSrednji2;
    private float MinSrednji2;
    private float MaxSrednji2;
    private int MaxBrojCesticaSrednji3;
    private float MinSrednji3;
    private float MaxSrednji3;
    private int MaxBrojCesticaNajmanji1;
    private float MinNajmanji1;
    private float MaxNajmanji1;
    private int MaxBrojCesticaNajmanji2;
    private float MinNajmanji2;
    private float MaxNajmanji2;
    private int MaxBrojCesticaNajmanji3;
    private float MinNajmanji3;
    private float MaxNajmanji3;
    /**
     * The velocity initializer currently attached to each system; each is null until the first
     * promenaParticlaBrzina call. Keeping it lets that method remove exactly the preset it added
     * before adding the next one.
     */
    private VelocityParticleInitializer<Entity> BrzinaSrednji2;
    private VelocityParticleInitializer<Entity> BrzinaSrednji3;
    private VelocityParticleInitializer<Entity> BrzinaSrednji1;
    private VelocityParticleInitializer<Entity> BrzinaNajmanji1;
    private VelocityParticleInitializer<Entity> BrzinaNajmanji2;
    private VelocityParticleInitializer<Entity> BrzinaNajmanji3;
    private VelocityParticleInitializer<Entity> BrzinaNajveci1;
    private VelocityParticleInitializer<Entity> BrzinaNajveci2;

    float pCenterX = 0;
    float pCenterY = 0;

    /**
     * SnegEmiter and SnegEmiterDesno are both centered at (500, 1000) and are 1000 units wide;
     * they differ only in the last constructor argument, -100 versus 200. Several systems share
     * each emitter object, so moving or resizing one emitter affects every system built on it.
     */
    RectangleParticleEmitter SnegEmiter;
    RectangleParticleEmitter SnegEmiterDesno;
    RectangleParticleEmitter Proba;

    /**
     * TrenutnaGustina holds the last density string applied. promenaParticlaGustina compares its
     * text.
     */
    String SnowBrzina, SnowGustina, TrenutnaGustina;
    /**
     * pozadina is used as a key into mapOfTextures. SnowBrzina is compared with "slow", "normal"
     * and "fast", and SnowGustina with "low", "normal" and "high", all ignoring case. Any other
     * text leaves that part of the particle setup as it was.
     */
    String pozadina;
    float X, Y;
    float aspect;
    /**
     * Both are boxed Booleans read in onResumeGame, defaulting to true, and they stay null until
     * then. promenaParticlaGustina unboxes ParticlesEnabled, so it has to run after those reads.
     */
    Boolean Parallax, ParticlesEnabled;
    /**
     * Holds the parallax background for bg. onAccelerationChanged feeds it offsets through
     * setParallaxValue.
     */
    ParallaxSupport parallaxBackground;


    public CloverWallpaperService() {


        // The emitters need no Context or engine, so they can be built here, before the AndEngine
        // callbacks run. Their coordinates are in camera units.
        SnegEmiter = new RectangleParticleEmitter(500, 1000, 1000, -100);
        SnegEmiterDesno = new RectangleParticleEmitter(500, 1000, 1000, 200);
        Proba = new RectangleParticleEmitter(500, 1000, 1000, 200);

    }
    /**
     * Picks the camera from the display's current shape and returns options that keep that aspect
     * ratio through RatioResolutionPolicy. onConfigurationChanged also calls it when the device
     * returns to its starting orientation, which recomputes mCamera, options and MODE from the
     * display at that moment.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        sirina = displayMetrics.widthPixels;
        visina = displayMetrics.heightPixels;

        // Equal width and height fall through to the portrait branch. Example: a 1920 × 1080
        // display gives MODE 1 and a 1000 × 560 camera, while 1080 × 1920 gives MODE 0 and a 560 ×
        // 1000 camera.
        if (sirina > visina) {
            CAMERA_WIDTH = 1000;
            CAMERA_HEIGHT = 560;
            MODE = 1;
            // The landscape camera starts 220 units along Y, and the portrait camera 220 units
            // along X. This mirrors the swapped background sprite offsets in onCreateScene.
            mCamera = new Camera(0, 220, CAMERA_WIDTH, CAMERA_HEIGHT);

            // The first argument true requests full screen. LANDSCAPE_SENSOR lets the display
            // follow the device between the two landscape rotations.
            options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

        } else {
            CAMERA_WIDTH = 560;
            CAMERA_HEIGHT = 1000;
            MODE = 0;
            mCamera = new Camera(220, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

            // Same setup with PORTRAIT_SENSOR, so the display follows the device between the two
            // portrait rotations.
            options = new EngineOptions(true, ScreenOrientation.PORTRAIT_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);


        }

        return options;
    }

    /**
     * Loads everything the scene needs before onCreateScene: the eight particle textures, their
     * regions and the background atlas. The engine waits for onCreateResourcesFinished at the end,
     * so all loading has to come before that call.
     */
    @Override
    public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception
    {

        // Each AssetBitmapTexture opens its PNG from the assets folder when it is constructed,
        // which is why the constructors sit inside an IOException handler.
        try {
            this.mSnowParticleNajveci1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e1.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleNajveci2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e2.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleSrednji1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e3.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleSrednji2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e4.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleSrednji3 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e5.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleNajmanji1 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e6.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleNajmanji2 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e7.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            this.mSnowParticleNajmanji3 = new AssetBitmapTexture(this.getTextureManager(), this.getAssets(), "gfx/e8.png", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // extractFromTexture makes a region spanning the full texture, so each particle image is
        // drawn whole.
        this.mSnowParticleRegionNajveci1 = TextureRegionFactory.extractFromTexture(this.mSnowParticleNajveci1);
        this.mSnowParticleRegionNajveci2 = TextureRegionFactory.extractFromTexture(this.mSnowParticleNajveci2);
        this.mSnowParticleRegionSrednji1 = TextureRegionFactory.extractFromTexture(this.mSnowParticleSrednji1);
        this.mSnowParticleRegionSrednji2 = TextureRegionFactory.extractFromTexture(this.mSnowParticleSrednji2);
        this.mSnowParticleRegionSrednji3 = TextureRegionFactory.extractFromTexture(this.mSnowParticleSrednji3);
        this.mSnowParticleRegionNajmanji1 = TextureRegionFactory.extractFromTexture(this.mSnowParticleNajmanji1);
        this.mSnowParticleRegionNajmanji2 = TextureRegionFactory.extractFromTexture(this.mSnowParticleNajmanji2);
        this.mSnowParticleRegionNajmanji3 = TextureRegionFactory.extractFromTexture(this.mSnowParticleNajmanji3);

        // load() hands each texture to the texture manager for upload to the GPU. The regions only
        // reference their texture, so they can be extracted before this.
        this.mSnowParticleNajveci1.load();
        this.mSnowParticleNajveci2.load();
        this.mSnowParticleSrednji1.load();
        this.mSnowParticleSrednji2.load();
        this.mSnowParticleSrednji3.load();
        this.mSnowParticleNajmanji1.load();
        this.mSnowParticleNajmanji2.load();
        this.mSnowParticleNajmanji3.load();


        // Backgrounds are JPEG files, which carry no alpha, and use plain BILINEAR filtering
        // rather than the premultiplied-alpha option used for the particles.
        BackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), 1100, 1100, TextureOptions.BILINEAR);

        mapOfTextures = new HashMap<String,ITextureRegion>();
        // Registers each background under a one-based key, from gfx/bg1.jpg onward. With
        // TOTAL_NUM_OF_BGDS = 3 the keys are bg1, bg2 and bg3.
        for (int i=0; i<MyApp.TOTAL_NUM_OF_BGDS; i++){
            mapOfTextures.put("bg"+(i+1),BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.BackgroundTexture, this, "gfx/bg"+(i+1)+".jpg",0,0));
        }

        // The atlas is loaded once, after all its regions are registered, so it is uploaded with
        // every source in place.
        BackgroundTexture.load();



        // Registers this service for accelerometer callbacks whatever the Parallax preference
        // says. onResumeGame later enables or disables the sensor according to that preference.
        this.enableAccelerationSensor(this);
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    /**
     * Turns on dithering in the render options before the Engine is constructed, so the setting is
     * already in place when the engine reads its options.
     */
    @Override
    public org.andengine.engine.Engine onCreateEngine(final EngineOptions pEngineOptions) {
        pEngineOptions.getRenderOptions().setDithering(true);
        return new org.andengine.engine.Engine(pEngineOptions);
    }


    /**
     * Builds the parallax background and a first set of eight particle systems, then hands the
     * scene to the engine. The systems are configured here but only join the scene in
     * onPopulateScene. None gets a velocity initializer here. promenaParticlaGustina replaces all
     * eight on the first resume, because TrenutnaGustina is still null at that point.
     */
    @Override
    public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception
    {
        // FPSLogger logs the frame rate at intervals through AndEngine's debug log.
        mEngine.registerUpdateHandler(new FPSLogger());
        mScene = new Scene();

        parallaxBackground = new ParallaxSupport(0.59607846f, 0.83137256f, 0.8627451f);

        /*************************FLAKE 1 ************************************/
        this.MinNajmanji1 = 5;
        this.MaxNajmanji1 = 15;
        this.MaxBrojCesticaNajmanji1 = 150;
        // The constructor takes the emitter, the minimum and maximum particles spawned per second,
        // the maximum number alive, the region to draw and the VBO manager. Here that is 5 to 15
        // particles a second with at most 150 alive at once.
        this.particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajmanji1, this.MaxNajmanji1, this.MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());

        // GL_SRC_ALPHA with GL_ONE is additive blending. Each particle adds its alpha-weighted
        // color to what is already drawn, so overlapping particles grow brighter instead of
        // covering one another.
        this.particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        // Each particle lives a random 3 to 12 seconds. At 15 per second and an average life of
        // 7.5 seconds, about 112 are alive at once, under the cap of 150.
        this.particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        // Scale, starting rotation in degrees and alpha are each drawn at random from the given
        // range once, when the particle spawns.
        this.particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.7f));
        this.particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));

        /*************************FLAKE 2 ************************************/
        this.MinNajmanji2 = 10;
        this.MaxNajmanji2 = 20;
        this.MaxBrojCesticaNajmanji2 = 200;
        // Najmanji2 spawns from SnegEmiter, while Najmanji1 above uses SnegEmiterDesno, so the two
        // layers start from different emitter rectangles.
        this.particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji2, this.MaxNajmanji2, this.MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());

        this.particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        this.particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));
        this.particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));

        /*************************FLAKE 3 ************************************/
        this.MinNajmanji3 = 15;
        this.MaxNajmanji3 = 25;
        this.MaxBrojCesticaNajmanji3 = 250;
        this.particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji3, this.MaxNajmanji3, this.MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());

        this.particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        this.particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
        this.particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));

        /*************************FLAKE 4 ************************************/

        this.MinSrednji1 = 5;
        this.MaxSrednji1 = 10;
        this.MaxBrojCesticaSrednji1 = 100;
        this.particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji1, this.MaxSrednji1, this.MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());

        this.particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        this.particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1.0f));
        this.particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
        // Modifiers act over a particle's age. From 0 to 6 seconds its rotation goes from 0 to 360
        // degrees, and from 6 to 12 seconds it does so again, giving one full turn per 6 seconds
        // for the longest-lived particles.
        this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
        this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

        /*************************FLAKE 5 ************************************/
        this.MinSrednji2 = 10;
        this.MaxSrednji2 = 15;
        this.MaxBrojCesticaSrednji2 = 150;
        this.particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinSrednji2, this.MaxSrednji2, this.MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());

        this.particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        this.particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.8f));
        this.particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
        this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
        this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

        /*************************FLAKE 6 ************************************/
        this.MinSrednji3 = 10;
        this.MaxSrednji3 = 15;
        this.MaxBrojCesticaSrednji3 = 150;
        this.particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji3, this.MaxSrednji3, this.MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());

        this.particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(3, 12));
        this.particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 1.0f));
        this.particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
        this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
        this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

        /*************************FLAKE 7 ************************************/
        this.MinNajveci1 = 1;
        this.MaxNajveci1 = 2;
        this.MaxBrojCesticaNajveci1 = 20;
        // The Najveci systems spawn 1 to 2 particles per second with at most 20 alive, and each
        // particle lives only 1 to 6 seconds, so these layers stay sparse.
        this.particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajveci1, this.MaxNajveci1, this.MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());

        this.particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(1, 6));

        this.particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 2f));
        this.particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));
        this.particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
        this.particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

        /*************************FLAKE 8 ************************************/
        this.MinNajveci2 = 1;
        this.MaxNajveci2 = 2;
        this.MaxBrojCesticaNajveci2 = 20;
        this.particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajveci2, this.MaxNajveci2, this.MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());

        this.particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        this.particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(1, 6));
        this.particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 2f));
        this.particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
        this.particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));
        this.particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
        this.particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

        // Mode 0 is Context.MODE_PRIVATE. The preferences are read directly here and again in
        // onResumeGame.
        mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null);
        // The defaults come from string resources, so with no saved choice the background key is
        // R.string.firstPicture.
        pozadina = mPrefs.getString("optionBackground",getString(R.string.firstPicture));
        SnowBrzina = mPrefs.getString("optionSnowSpeed",getString(R.string.firstSnowSpeed));
        SnowGustina = mPrefs.getString("optionSnowDensity",getString(R.string.firstSnowDensity));
        // Measures the display again at scene time instead of reusing the values from
        // onCreateEngineOptions, and picks the sprite offset from the current shape.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        sirina = metrics.widthPixels;
        visina = metrics.heightPixels;

        // Portrait places the sprite at (-270, -50) and landscape at (-50, -270), swapping the
        // axes the same way the camera's 220 offset is swapped.
        if (visina > sirina) { //ako je portrait mode
            bg = new Sprite(-270, -50, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());

        }else{
            //ako je landscape
            bg = new Sprite(-50, -270, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());

        }

        parallaxBackground.attachParallaxEntity(new ParallaxSupport.ParallaxBackground2dEntity(0.1f, 0.1f, bg));
        // The image is set as the scene background rather than attached as a child, so it is drawn
        // behind every child, including PozadinaEmiteri.
        mScene.setBackground(parallaxBackground);
        mScene.setBackgroundEnabled(true);
        // Hands the finished scene to the engine, which then calls onPopulateScene with it.
        pOnCreateSceneCallback.onCreateSceneFinished(mScene);

    }

    /**
     * Groups the eight systems under one Entity so they can be hidden, scaled and moved together,
     * then attaches that Entity to mScene. The index comments record attachment order. Later
     * children are drawn over earlier ones, so the Najveci systems appear above the rest.
     */
    @Override
    public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

        this.PozadinaEmiteri = new Entity();
        this.PozadinaEmiteri.attachChild(this.particleSystemNajmanji1);// 0
        this.PozadinaEmiteri.attachChild(this.particleSystemNajmanji2);//1
        this.PozadinaEmiteri.attachChild(this.particleSystemNajmanji3);//2

        this.PozadinaEmiteri.attachChild(this.particleSystemSrednji1);//3
        this.PozadinaEmiteri.attachChild(this.particleSystemSrednji2);//4
        this.PozadinaEmiteri.attachChild(this.particleSystemSrednji3);//5

        this.PozadinaEmiteri.attachChild(this.particleSystemNajveci1);//6
        this.PozadinaEmiteri.attachChild(this.particleSystemNajveci2);//7

        // PozadinaEmiteri is null until this point, which is what the null checks in
        // promenaParticlaGustina and onConfigurationChanged guard against.
        this.mScene.attachChild(PozadinaEmiteri);
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }




    @Override
    public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

    }


    /**
     * Turns device tilt into a parallax offset. Readings are rounded to two places and mapped to
     * screen axes. The offset moves only when both axes exceed 0.15 in magnitude, and it is the
     * sum of the current and the previous accepted reading, multiplied by 17.
     */
    @Override
    public void onAccelerationChanged(AccelerationData pAccelerationData) {
        // Sets the accuracy stored on the data object to 1 before the readings are taken from it.
        pAccelerationData.setAccuracy(1);
        // getRotation already writes the orientation field, so this assignment stores the same
        // value again.
        orientation = getRotation(this);

        // Only "portrait" (rotation 0) keeps X and Y as given; landscape, reverse portrait and
        // reverse landscape all swap them. For example, at rotation 90 a reading of x = 0.4, y =
        // -0.2 becomes pomerajX = -0.2, pomerajY = 0.4.
        if (orientation.equalsIgnoreCase("portrait")) {
            pomerajX = precision(2, pAccelerationData.getX());
            pomerajY = precision(2, pAccelerationData.getY());

        } else {
            pomerajX = precision(2, pAccelerationData.getY());
            pomerajY = precision(2, pAccelerationData.getX());
        }

        // Together the four clauses mean |pomerajX| > 0.15 and |pomerajY| > 0.15. A tilt along
        // only one axis, such as (0.5, 0.1), is ignored, and a value of exactly 0.15 does not
        // pass.
        if (pomerajX > 0.15f && pomerajY > 0.15f || pomerajX > 0.15f && pomerajY < -0.15f || pomerajX < -0.15f && pomerajY < -0.15f || pomerajX < -0.15f && pomerajY > 0.15f) {
            // Example: a previous reading of (0.20, -0.30) and a current one of (0.25, -0.40) give
            // (0.45 × 17, -0.70 × 17) = (7.65, -11.9).
            parallaxBackground.setParallaxValue((pomerajXPrethodni + pomerajX)*17,(pomerajYPrethodni+ pomerajY)*17);
            // The previous values are stored only when the threshold passes, so a rejected reading
            // never becomes the next previous value.
            pomerajXPrethodni = pomerajX;
            pomerajYPrethodni = pomerajY;

        }
    }

    /**
     * Runs whenever the wallpaper becomes visible again, and is where preferences take effect. It
     * rereads every option, switches the accelerometer on or off, rebuilds particles for a new
     * density, applies the speed preset and refills the background atlas. The order matters:
     * promenaParticlaGustina replaces the particle systems, so promenaParticlaBrzina has to run
     * after it for the velocity presets to land on the new systems.
     */
    @Override
    public void onResumeGame() {
        super.onResumeGame();
        mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null);
        pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
        SnowBrzina = mPrefs.getString("optionSnowSpeed",getString(R.string.firstSnowSpeed));
        SnowGustina = mPrefs.getString("optionSnowDensity",getString(R.string.firstSnowDensity));
        // Both preferences default to true when their key is absent.
        Parallax = mPrefs.getBoolean("optionParallax", true);
        ParticlesEnabled = mPrefs.getBoolean("optionEnableParticles", true);
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        sirina = displayMetrics.widthPixels;
        visina = displayMetrics.heightPixels;

        // Tilt updates run only with Parallax on. onPauseGame turns them off in every case, so
        // this call is what restarts them after each pause.
        if (Parallax) {
            enableAccelerationSensor(this);
        } else {
            disableAccelerationSensor();

        }

        // promenaParticlaGustina detaches and reattaches systems on PozadinaEmiteri, so it needs
        // onPopulateScene to have run first.
        promenaParticlaGustina();
        promenaParticlaBrzina();
        // Removes every source registered on the atlas, including those behind the mapOfTextures
        // regions, before registering the selected background file at (0, 0).
        BackgroundTexture.clearTextureAtlasSources();
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.BackgroundTexture, this, "gfx/"+pozadina+".jpg",0,0);
    }


    /**
     * Returns the engine's result, which reports whether the sensor could be unregistered for this
     * listener.
     */
    protected boolean disableAccelerationSensor() {
        return this.mEngine.disableAccelerationSensor(this);
    }

    /**
     * Stops accelerometer callbacks while the wallpaper is hidden; onResumeGame decides whether to
     * restart them.
     */
    @Override
    public void onPauseGame() {
        super.onPauseGame();
        disableAccelerationSensor();
    }

    @Override
    public void onDestroy() {
        this.stopSelf();
        System.gc();
        super.onDestroy();

    }

    /**
     * Adjusts the scene when the device orientation changes, while the camera keeps the shape
     * chosen in onCreateEngineOptions. If the new orientation matches MODE, scale 1 and position
     * (0, 0) are restored. If it differs, PozadinaEmiteri and bg are stretched by 1.79 on one axis
     * and 0.56 on the other, the camera's aspect ratio, and PozadinaEmiteri is also offset. Each
     * handled branch refreshes sirina and visina. Orientations other than portrait and landscape
     * are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (MODE == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Back in the starting orientation, the camera and options are recomputed from the
                // current display, and then any earlier stretch is undone.
                this.onCreateEngineOptions();
                if(PozadinaEmiteri != null && bg != null) {
                    PozadinaEmiteri.setScale(1);
                    PozadinaEmiteri.setPosition(0, 0);
                    bg.setScale(1);

                    displayMetrics = new DisplayMetrics();
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                }else
                    this.onCreate();

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if(PozadinaEmiteri != null && bg != null) {
                    // A portrait camera shown in landscape: Y is stretched by 1.79 and X squeezed
                    // by 0.56. Since 1.79 × 0.56 ≈ 1.002, the area stays about the same while the
                    // aspect ratio flips.
                    PozadinaEmiteri.setScaleY(1.79f);   //skaliraj y osu
                    PozadinaEmiteri.setScaleX(0.56f); //scale je skaliran sa 1.78 = 0.56
                    // A fixed offset tied to the 560 × 1000 camera. The branch for the landscape
                    // camera uses (-400, 220) instead.
                    PozadinaEmiteri.setPosition(220, -340);

                    bg.setScaleY(1.79f);   //skaliraj y osu
                    bg.setScaleX(0.56f); //scale je skaliran sa 1.78 = 0.56

                    displayMetrics = new DisplayMetrics();
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                }else
                    this.onCreate();
            }
        } else if (MODE == 1) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                if(PozadinaEmiteri != null && bg != null) {
                    // Mirror of the MODE 0 landscape case, with the axes swapped for the 1000 ×
                    // 560 camera.
                    PozadinaEmiteri.setScaleY(0.56f);   //skaliraj y osu
                    PozadinaEmiteri.setScaleX(1.79f);
                    PozadinaEmiteri.setPosition(-400, 220);

                    bg.setScaleY(0.56f);   //skaliraj y osu
                    bg.setScaleX(1.79f);

                    displayMetrics = new DisplayMetrics();
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                }else
                    this.onCreate();

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Back in the starting landscape orientation: the camera and options are
                // recomputed, and then both entities return to scale 1 and PozadinaEmiteri to the
                // origin.
                this.onCreateEngineOptions();
                if(PozadinaEmiteri != null && bg != null) {
                    PozadinaEmiteri.setScale(1);
                    PozadinaEmiteri.setPosition(0, 0);
                    bg.setScale(1);

                    displayMetrics = new DisplayMetrics();
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                    sirina = displayMetrics.widthPixels;
                    visina = displayMetrics.heightPixels;
                }else
                    this.onCreate();
            }

        }
    }

    /**
     * Has an empty body. Settings are applied by rereading them in onResumeGame, so a change made
     * while the wallpaper is visible shows after the next resume.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    }

    /**
     * Swaps the velocity initializer on all eight systems to the preset that matches SnowBrzina.
     * Each remove-then-add pair keeps at most one velocity initializer from these presets on a
     * system, so repeated calls do not stack velocities. An unrecognized value leaves every
     * current initializer in place.
     */
    void promenaParticlaBrzina() {

        if (SnowBrzina.equalsIgnoreCase("slow")) {
            // On a system just rebuilt by promenaParticlaGustina, BrzinaNajmanji1 still names the
            // preset from before the rebuild, and on the first call it is null. In both cases the
            // remove finds nothing on the new system and only the add matters.
            this.particleSystemNajmanji1.removeParticleInitializer(this.BrzinaNajmanji1);
            this.BrzinaNajmanji1 = BrzinaSlowNajmanji1Particle;
            this.particleSystemNajmanji1.addParticleInitializer(this.BrzinaNajmanji1);
            this.particleSystemNajmanji2.removeParticleInitializer(this.BrzinaNajmanji2);
            this.BrzinaNajmanji2 = BrzinaSlowNajmanji2Particle;
            this.particleSystemNajmanji2.addParticleInitializer(this.BrzinaNajmanji2);
            this.particleSystemNajmanji3.removeParticleInitializer(this.BrzinaNajmanji3);
            this.BrzinaNajmanji3 = BrzinaSlowNajmanji3Particle;
            this.particleSystemNajmanji3.addParticleInitializer(this.BrzinaNajmanji3);


            this.particleSystemSrednji1.removeParticleInitializer(this.BrzinaSrednji1);
            this.BrzinaSrednji1 = BrzinaSlowSrednji1Particle;
            this.particleSystemSrednji1.addParticleInitializer(this.BrzinaSrednji1);
            this.particleSystemSrednji2.removeParticleInitializer(this.BrzinaSrednji2);
            this.BrzinaSrednji2 = BrzinaSlowSrednji2Particle;
            this.particleSystemSrednji2.addParticleInitializer(this.BrzinaSrednji2);
            this.particleSystemSrednji3.removeParticleInitializer(this.BrzinaSrednji3);
            this.BrzinaSrednji3 = BrzinaSlowSrednji3Particle;
            this.particleSystemSrednji3.addParticleInitializer(this.BrzinaSrednji3);

            this.particleSystemNajveci1.removeParticleInitializer(this.BrzinaNajveci1);
            this.BrzinaNajveci1 = BrzinaSlowNajveci1Particle;
            this.particleSystemNajveci1.addParticleInitializer(this.BrzinaNajveci1);
            this.particleSystemNajveci2.removeParticleInitializer(this.BrzinaNajveci2);
            this.BrzinaNajveci2 = BrzinaSlowNajveci2Particle;
            this.particleSystemNajveci2.addParticleInitializer(this.BrzinaNajveci2);


        } else if (SnowBrzina.equalsIgnoreCase("normal")) {

            this.particleSystemNajmanji1.removeParticleInitializer(this.BrzinaNajmanji1);
            this.BrzinaNajmanji1 = BrzinaNormalNajmanji1Particle;
            this.particleSystemNajmanji1.addParticleInitializer(this.BrzinaNajmanji1);
            this.particleSystemNajmanji2.removeParticleInitializer(this.BrzinaNajmanji2);
            this.BrzinaNajmanji2 = BrzinaNormalNajmanji2Particle;
            this.particleSystemNajmanji2.addParticleInitializer(this.BrzinaNajmanji2);
            this.particleSystemNajmanji3.removeParticleInitializer(this.BrzinaNajmanji3);
            this.BrzinaNajmanji3 = BrzinaNormalNajmanji3Particle;
            this.particleSystemNajmanji3.addParticleInitializer(this.BrzinaNajmanji3);


            this.particleSystemSrednji1.removeParticleInitializer(this.BrzinaSrednji1);
            this.BrzinaSrednji1 = BrzinaNormalSrednji1Particle;
            this.particleSystemSrednji1.addParticleInitializer(this.BrzinaSrednji1);
            this.particleSystemSrednji2.removeParticleInitializer(this.BrzinaSrednji2);
            this.BrzinaSrednji2 = BrzinaNormalSrednji2Particle;
            this.particleSystemSrednji2.addParticleInitializer(this.BrzinaSrednji2);
            this.particleSystemSrednji3.removeParticleInitializer(this.BrzinaSrednji3);
            this.BrzinaSrednji3 = BrzinaNormalSrednji3Particle;
            this.particleSystemSrednji3.addParticleInitializer(this.BrzinaSrednji3);

            this.particleSystemNajveci1.removeParticleInitializer(this.BrzinaNajveci1);
            this.BrzinaNajveci1 = BrzinaNormalNajveci1Particle;
            this.particleSystemNajveci1.addParticleInitializer(this.BrzinaNajveci1);
            this.particleSystemNajveci2.removeParticleInitializer(this.BrzinaNajveci2);
            this.BrzinaNajveci2 = BrzinaNormalNajveci2Particle;
            this.particleSystemNajveci2.addParticleInitializer(this.BrzinaNajveci2);



        } else if (SnowBrzina.equalsIgnoreCase("fast")) {
            this.particleSystemNajmanji1.removeParticleInitializer(this.BrzinaNajmanji1);
            this.BrzinaNajmanji1 = BrzinaFastNajmanji1Particle;
            this.particleSystemNajmanji1.addParticleInitializer(this.BrzinaNajmanji1);
            this.particleSystemNajmanji2.removeParticleInitializer(this.BrzinaNajmanji2);
            this.BrzinaNajmanji2 = BrzinaFastNajmanji2Particle;
            this.particleSystemNajmanji2.addParticleInitializer(this.BrzinaNajmanji2);
            this.particleSystemNajmanji3.removeParticleInitializer(this.BrzinaNajmanji3);
            this.BrzinaNajmanji3 = BrzinaFastNajmanji3Particle;
            this.particleSystemNajmanji3.addParticleInitializer(this.BrzinaNajmanji3);


            this.particleSystemSrednji1.removeParticleInitializer(this.BrzinaSrednji1);
            this.BrzinaSrednji1 = BrzinaFastSrednji1Particle;
            this.particleSystemSrednji1.addParticleInitializer(this.BrzinaSrednji1);
            this.particleSystemSrednji2.removeParticleInitializer(this.BrzinaSrednji2);
            this.BrzinaSrednji2 = BrzinaFastSrednji2Particle;
            this.particleSystemSrednji2.addParticleInitializer(this.BrzinaSrednji2);
            this.particleSystemSrednji3.removeParticleInitializer(this.BrzinaSrednji3);
            this.BrzinaSrednji3 = BrzinaFastSrednji3Particle;
            this.particleSystemSrednji3.addParticleInitializer(this.BrzinaSrednji3);

            this.particleSystemNajveci1.removeParticleInitializer(this.BrzinaNajveci1);
            this.BrzinaNajveci1 = BrzinaFastNajveci1Particle;
            this.particleSystemNajveci1.addParticleInitializer(this.BrzinaNajveci1);
            this.particleSystemNajveci2.removeParticleInitializer(this.BrzinaNajveci2);
            this.BrzinaNajveci2 = BrzinaFastNajveci2Particle;
            this.particleSystemNajveci2.addParticleInitializer(this.BrzinaNajveci2);

        }
    }

    /**
     * Applies ParticlesEnabled and, when the density text differs from the last one applied,
     * replaces all eight particle systems with ones built for "low", "normal" or "high". A
     * system's rates and capacity are fixed when it is constructed, so changing density means
     * disposing, rebuilding and reattaching each one. No velocity initializers are added here;
     * promenaParticlaBrzina has to run afterward.
     */
    void promenaParticlaGustina() {
        // Visibility is applied on every call, even when the density is unchanged. Before
        // onPopulateScene there is no container to hide.
        if(PozadinaEmiteri!=null )
            PozadinaEmiteri.setVisible(ParticlesEnabled);
        // This compares the text, so only a changed value triggers a rebuild. On the first call
        // TrenutnaGustina is null, so a rebuild always happens.
        if (!SnowGustina.equals(TrenutnaGustina)) {
            // The value is recorded before the branches, so a value that matches none of them is
            // still stored and is not retried on the next call.
            TrenutnaGustina=SnowGustina;
            if (SnowGustina.equalsIgnoreCase("low")) {
                // Each block detaches the old system, disposes it to release its resources, sets
                // the new bounds and builds a replacement. Reattaching moves a system to the end
                // of the child list. Because all eight are handled in their original order, the
                // final draw order is unchanged.
                PozadinaEmiteri.detachChild(this.particleSystemNajmanji1);
                this.particleSystemNajmanji1.dispose();
                this.MinNajmanji1 = 2;
                this.MaxNajmanji1 = 6;
                this.MaxBrojCesticaNajmanji1 = 60;
                this.particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajmanji1, this.MaxNajmanji1, this.MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                // A single-argument ExpireParticleInitializer gives every particle the same
                // 18-second life. At 2 to 6 spawns per second for 18 seconds up to 108 could be
                // alive, so the cap of 60 limits the count.
                this.particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.5f));
                this.particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji1);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji2);
                this.particleSystemNajmanji2.dispose();
                this.MinNajmanji2 = 3;
                this.MaxNajmanji2 = 6;
                this.MaxBrojCesticaNajmanji2 = 60;
                this.particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji2, this.MaxNajmanji2, this.MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
                this.particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji3);
                this.particleSystemNajmanji3.dispose();
                this.MinNajmanji3 = 3;
                this.MaxNajmanji3 = 6;
                this.MaxBrojCesticaNajmanji3 = 60;
                this.particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji3, this.MaxNajmanji3, this.MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji3);

                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                this.MinSrednji1 = 1;
                this.MaxSrednji1 = 2;
                this.MaxBrojCesticaSrednji1 = 20;
                this.particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji1, this.MaxSrednji1, this.MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                this.particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                // The rotation windows of 0–9 and 9–18 seconds span the whole 18-second life,
                // giving two full turns per particle.
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                // The spawn rate here varies between 0 and 2 per second, with at most 20 alive.
                this.MinSrednji2 = 0;
                this.MaxSrednji2 = 2;
                this.MaxBrojCesticaSrednji2 = 20;
                this.particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinSrednji2, this.MaxSrednji2, this.MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                this.particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                this.MinSrednji3 = 0;
                this.MaxSrednji3 = 2;
                this.MaxBrojCesticaSrednji3 = 20;
                this.particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji3, this.MaxSrednji3, this.MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                this.particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji3);

                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();
                this.MinNajveci1 = 0;
                this.MaxNajveci1 = 1;
                this.MaxBrojCesticaNajveci1 = 10;
                // In this preset the Najveci systems get a 12-second life and no rotation or alpha
                // initializer, so their particles keep the entity defaults for both.
                this.particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajveci1, this.MaxNajveci1, this.MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
                this.particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                PozadinaEmiteri.attachChild(particleSystemNajveci1);

                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();
                this.MinNajveci2 = 1;
                this.MaxNajveci2 = 2;
                // At most 5 particles are alive here, against 10 for Najveci1 in the same preset.
                this.MaxBrojCesticaNajveci2 = 5;
                this.particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajveci2, this.MaxNajveci2, this.MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                this.particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                PozadinaEmiteri.attachChild(particleSystemNajveci2);


            } else if (SnowGustina.equalsIgnoreCase("normal")) {

                // The normal preset repeats the onCreateScene numbers for the three Najmanji
                // systems (5–15, 10–20 and 15–25 per second; caps 150, 200 and 250), but with a
                // fixed 18-second life instead of 3 to 12. For Najmanji3, 25 per second over 18
                // seconds could reach 450 alive, so its cap of 250 is the limit.
                PozadinaEmiteri.detachChild(this.particleSystemNajmanji1);
                this.particleSystemNajmanji1.dispose();
                this.MinNajmanji1 = 5;
                this.MaxNajmanji1 = 15;
                this.MaxBrojCesticaNajmanji1 = 150;
                this.particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajmanji1, this.MaxNajmanji1, this.MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.5f));
                this.particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji1);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji2);
                this.particleSystemNajmanji2.dispose();
                this.MinNajmanji2 = 10;
                this.MaxNajmanji2 = 20;
                this.MaxBrojCesticaNajmanji2 = 200;
                this.particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji2, this.MaxNajmanji2, this.MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
                this.particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji3);
                this.particleSystemNajmanji3.dispose();
                this.MinNajmanji3 = 15;
                this.MaxNajmanji3 = 25;
                this.MaxBrojCesticaNajmanji3 = 250;
                this.particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji3, this.MaxNajmanji3, this.MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji3);

                // The Srednji systems in this preset spawn 1 to 2 per second with at most 30
                // alive, far fewer than the 5 to 15 per second set in onCreateScene.
                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                this.MinSrednji1 = 1;
                this.MaxSrednji1 = 2;
                this.MaxBrojCesticaSrednji1 = 30;
                this.particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji1, this.MaxSrednji1, this.MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                this.particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                this.MinSrednji2 = 1;
                this.MaxSrednji2 = 2;
                this.MaxBrojCesticaSrednji2 = 30;
                this.particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinSrednji2, this.MaxSrednji2, this.MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                this.particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                this.MinSrednji3 = 1;
                this.MaxSrednji3 = 2;
                this.MaxBrojCesticaSrednji3 = 30;
                this.particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji3, this.MaxSrednji3, this.MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                this.particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji3);

                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();
                this.MinNajveci1 = 0;
                this.MaxNajveci1 = 1;
                this.MaxBrojCesticaNajveci1 = 10;
                this.particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajveci1, this.MaxNajveci1, this.MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
                this.particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                this.particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));
                PozadinaEmiteri.attachChild(particleSystemNajveci1);

                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();
                this.MinNajveci2 = 0;
                this.MaxNajveci2 = 1;
                this.MaxBrojCesticaNajveci2 = 10;
                this.particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, this.MinNajveci2, this.MaxNajveci2, this.MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                this.particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                PozadinaEmiteri.attachChild(particleSystemNajveci2);
            } else if (SnowGustina.equalsIgnoreCase("high")) {

                // High raises every rate and cap. The Najmanji systems reach 10 to 30 spawns per
                // second with 250 to 350 alive, and each Srednji system gets 2 to 5 per second
                // with 80 alive.
                PozadinaEmiteri.detachChild(this.particleSystemNajmanji1);
                this.particleSystemNajmanji1.dispose();
                this.MinNajmanji1 = 10;
                this.MaxNajmanji1 = 20;
                this.MaxBrojCesticaNajmanji1 = 250;
                // In this preset every system uses SnegEmiter, while low and normal put Najmanji1,
                // Srednji2 and Najveci2 on SnegEmiterDesno.
                this.particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji1, this.MaxNajmanji1, this.MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.5f));
                this.particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji1);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji2);
                this.particleSystemNajmanji2.dispose();
                this.MinNajmanji2 = 15;
                this.MaxNajmanji2 = 25;
                this.MaxBrojCesticaNajmanji2 = 300;
                this.particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji2, this.MaxNajmanji2, this.MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
                this.particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji2);

                PozadinaEmiteri.detachChild(this.particleSystemNajmanji3);
                this.particleSystemNajmanji3.dispose();
                this.MinNajmanji3 = 20;
                this.MaxNajmanji3 = 30;
                this.MaxBrojCesticaNajmanji3 = 350;
                this.particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajmanji3, this.MaxNajmanji3, this.MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
                this.particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1.0f));
                PozadinaEmiteri.attachChild(this.particleSystemNajmanji3);

                PozadinaEmiteri.detachChild(particleSystemSrednji1);
                particleSystemSrednji1.dispose();
                this.MinSrednji1 = 2;
                this.MaxSrednji1 = 5;
                this.MaxBrojCesticaSrednji1 = 80;
                this.particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji1, this.MaxSrednji1, this.MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
                this.particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji1);

                PozadinaEmiteri.detachChild(particleSystemSrednji2);
                particleSystemSrednji2.dispose();
                this.MinSrednji2 = 2;
                this.MaxSrednji2 = 5;
                this.MaxBrojCesticaSrednji2 = 80;
                this.particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji2, this.MaxSrednji2, this.MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
                this.particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji2);

                PozadinaEmiteri.detachChild(particleSystemSrednji3);
                particleSystemSrednji3.dispose();
                this.MinSrednji3 = 2;
                this.MaxSrednji3 = 5;
                this.MaxBrojCesticaSrednji3 = 80;
                this.particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinSrednji3, this.MaxSrednji3, this.MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
                this.particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(18));
                this.particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 0.5f));
                this.particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50.0f));
                this.particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1.0f));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 9, 0, 360));
                this.particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(9, 18, 0, 360));
                PozadinaEmiteri.attachChild(particleSystemSrednji3);

                PozadinaEmiteri.detachChild(particleSystemNajveci1);
                particleSystemNajveci1.dispose();
                // A rate of 0 to 2 per second with a 12-second life averages about 12 alive, under
                // the cap of 20.
                this.MinNajveci1 = 0;
                this.MaxNajveci1 = 2;
                this.MaxBrojCesticaNajveci1 = 20;
                this.particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajveci1, this.MaxNajveci1, this.MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
                this.particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                this.particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));
                PozadinaEmiteri.attachChild(particleSystemNajveci1);

                PozadinaEmiteri.detachChild(particleSystemNajveci2);
                particleSystemNajveci2.dispose();
                this.MinNajveci2 = 1;
                this.MaxNajveci2 = 2;
                this.MaxBrojCesticaNajveci2 = 20;
                this.particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, this.MinNajveci2, this.MaxNajveci2, this.MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
                this.particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                this.particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
                this.particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 1f));
                this.particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.9f, 1.0f));
                PozadinaEmiteri.attachChild(particleSystemNajveci2);

            }
        }
    }


    /**
     * Rounds f to decimalPlace digits using BigDecimal.ROUND_HALF_DOWN.
     * A tie rounds toward zero: 0.125f becomes 0.12, while 0.126f becomes 0.13. Going through
     * Float.toString keeps the short decimal form, so 0.1f stays 0.1 and does not become its long
     * binary expansion. The Float parameter is unboxed here, so a null argument throws
     * NullPointerException.
     */
    public static Float precision(int decimalPlace, Float f) {
        BigDecimal bd = new BigDecimal(Float.toString(f));
        // Replacing half-down with RoundingMode.HALF_UP would change which ties round away from
        // zero.
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
        // floatValue converts the rounded decimal back to the nearest float, so 0.12 comes back as
        // the float closest to 0.12, not as an exact decimal.
        return bd.floatValue();
    }

    /**
     * Maps the default display's rotation to a text label, stores it in the orientation field and
     * returns it. Only ROTATION_0 counts as "portrait", which is the one value
     * onAccelerationChanged treats as unswapped.
     */
    public String getRotation(Context context) {
        final int rotation = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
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
            // Covers ROTATION_270 and any value outside the four rotation constants.
            default:
                orientation = "reverse landscape";
                return "reverse landscape";
        }
    }

}
