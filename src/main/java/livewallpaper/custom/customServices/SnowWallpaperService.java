/*
 * Runs an AndEngine live wallpaper that draws a tilting background image behind eight falling-snow
 * particle layers. Engine options choose a 1000x560 or 560x1000 camera from the display's shape.
 * Resources then load eight flake textures and a shared background atlas, the scene builds the
 * particle systems and the background sprite, and population groups the systems under one entity.
 * Accelerometer samples shift the parallax background, and each resume re-reads the user's
 * preferences to apply background, particle visibility, density and speed. Orientation changes
 * stretch or reset the snow group and sprite to fit the camera shape chosen at creation.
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

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedPseudoSpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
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
 * The class is its own accelerometer listener and its own preference-change listener. AndEngine
 * calls the setup methods in order: engine options, engine, resources, scene, then populate scene.
 * Later steps use fields set by earlier ones: onCreateScene needs the texture regions from
 * onCreateResources, and onPopulateScene needs the particle systems built in onCreateScene. The
 * fields are shared by these callbacks, the sensor callback, the resume handler and the
 * orientation handler.
 */
public class SnowWallpaperService extends TouchLiveWallpaperService implements IAccelerationListener, SharedPreferences.OnSharedPreferenceChangeListener {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final int MAX_FRAMES_PER_SECOND = 30;
	// ===========================================================
	// Fields
	// ===========================================================
	public static boolean klik;
	/**
	 * Tilt from the previous accepted sensor sample. onAccelerationChanged adds it to the current
	 * tilt, so each parallax offset is the sum of two successive readings. The values change only
	 * when a sample passes the dead-zone check.
	 */
	float pomerajXPrethodni = 0, pomerajYPrethodni = 0;
	float oldpomeraj = 0;
	/**
	 * Display width and height in pixels. They are re-read from the default display in
	 * onCreateEngineOptions, onCreateScene, onResumeGame and each stretch or reset branch of
	 * onConfigurationChanged. Their comparison decides portrait or landscape at creation and the
	 * background sprite's starting position.
	 */
	int sirina;
	int visina;

	/**
	 * Parent of all eight particle systems, created in onPopulateScene. Because they share one
	 * parent, a single call can scale, move or hide the whole snowfall. It stays null until the
	 * scene is populated, which is why onConfigurationChanged and promenaParticlaGustina test it
	 * for null.
	 */
	Entity PozadinaEmiteri;
	/**
	 * Camera size in world units: 1000 by 560 in landscape and 560 by 1000 in portrait, both set
	 * in onCreateEngineOptions.
	 */
	private int CAMERA_WIDTH;
	private int CAMERA_HEIGHT;

	/**
	 * The field is static and holds the orientation seen when the engine options were last built.
	 * onConfigurationChanged compares the new orientation with it to decide whether to stretch the
	 * snow group or reset it. Re-running onCreateEngineOptions from that handler can overwrite it.
	 */
	private static int MODE; // 0 portrait, 1 landscape
	float X;
	float Y;
	private Camera mCamera;

	float pomerajX, pomerajY;
	int minX = -15;
	int maxX = 15;
	int minY = 2;
	int maxY = 4;

	/**
	 * Regions that each cover a whole flake texture. They are filled in onCreateResources and
	 * handed to the particle systems, one image per Najveci, Srednji and Najmanji layer.
	 */
	private ITextureRegion mSnowParticleRegion1, mSnowParticleRegion2, mSnowParticleRegion3,
			mSnowParticleRegionNajveci1, mSnowParticleRegionNajveci2, mSnowParticleRegionSrednji1, mSnowParticleRegionSrednji2, mSnowParticleRegionSrednji3, mSnowParticleRegionNajmanji1, mSnowParticleRegionNajmanji3, mSnowParticleRegionNajmanji2;
	/**
	 * Particle cap for each layer, passed as the maximum particle count when a system is built.
	 * Every density rebuild rewrites it, so it matches the live system.
	 */
	private int MaxBrojCesticaNajveci1, MaxBrojCesticaNajveci2, MaxBrojCesticaSrednji1;
	private int MaxBrojCesticaSrednji2, MaxBrojCesticaSrednji3, MaxBrojCesticaNajmanji1, MaxBrojCesticaNajmanji2, MaxBrojCesticaNajmanji3;
	/**
	 * The velocity initializer currently attached to each layer. promenaParticlaBrzina removes the
	 * one stored here before adding the new preset, so the field must hold whatever was last
	 * added, or the old initializer would stay on the system. All eight are null before the first
	 * call.
	 */
	private VelocityParticleInitializer<Entity> BrzinaNajveci1, BrzinaNajveci2, BrzinaSrednji1, BrzinaSrednji2;
	private VelocityParticleInitializer<Entity> BrzinaSrednji3, BrzinaNajmanji1;
	private VelocityParticleInitializer<Entity> BrzinaNajmanji2, BrzinaNajmanji3;
	/**
	 * Minimum and maximum emission rates for each layer, in particles per second as passed to
	 * BatchedPseudoSpriteParticleSystem. Like the caps, they are reassigned whenever a layer is
	 * rebuilt.
	 */
	private float MaxNajveci1, MaxNajveci2, MaxSrednji1, MaxSrednji2, MaxSrednji3, MaxNajmanji1, MaxNajmanji3, MaxNajmanji2;
	private float MinNajveci1, MinNajveci2, MinSrednji1, MinSrednji2, MinSrednji3;
	private float MinNajmanji1, MinNajmanji3, MinNajmanji2;
	EngineOptions options;

	private Scene mScene;
	/**
	 * Eight flake layers: three Najmanji, three Srednji and two Najveci, each with its own
	 * texture, rates and cap. promenaParticlaGustina replaces them with new instances, so any
	 * other reference to an old instance points at a disposed system after a density change.
	 */
	BatchedPseudoSpriteParticleSystem particleSystemNajmanji1, particleSystemNajmanji2, particleSystemNajmanji3, particleSystemNajveci1;
	BatchedPseudoSpriteParticleSystem particleSystemNajveci2, particleSystemSrednji1, particleSystemSrednji2, particleSystemSrednji3;
	float pCenterX = 0, pCenterY = 0;
	/**
	 * Each emitter takes a center x, a center y, a width and a height. SnegEmiter is centered at
	 * (500, -50) and measures 1000 by 100, so it spans x 0 to 1000 and y -100 to 0, a strip just
	 * above the 1000-unit world. SnegEmiterDesno is centered at (1000, -100) and measures 1500 by
	 * 200, so it spans x 250 to 1750 and y -200 to 0, starting flakes further right and higher.
	 * Several systems share each emitter object.
	 */
	RectangleParticleEmitter SnegEmiter = new RectangleParticleEmitter(500, -50, 1000, -100);
	RectangleParticleEmitter SnegEmiterDesno = new RectangleParticleEmitter(1000, -100, 1500, -200);

	/**
	 * Preferences file named by HomeActivity.SHARED_PREFS_NAME. It is opened again on each resume
	 * and read for the background key, snow speed, density, parallax and particle switches.
	 */
	private SharedPreferences mPrefs;
	/**
	 * pozadina holds a background key such as bg1. SnowBrzina is compared with slow, normal or
	 * fast, and SnowGustina with low, normal or high. TrenutnaGustina is the density last applied;
	 * it starts null, so the first density check always sees a change and rebuilds the layers.
	 */
	String pozadina, SnowBrzina, SnowGustina, TrenutnaGustina;
	String orientation;
	/**
	 * A single 1100x1100 atlas. Every background image is placed in it at (0,0), so the images
	 * overlap. onResumeGame later clears its sources and adds back only the chosen image.
	 */
	private BitmapTextureAtlas BackgroundTexture;
	/**
	 * Maps the keys bg1 through bgN, where N is MyApp.TOTAL_NUM_OF_BGDS, to regions of the shared
	 * atlas. A key that is not in the map gives null from get.
	 */
	HashMap<String, ITextureRegion> mapOfTextures;

	float aspect;
	DisplayMetrics displayMetrics;
	Sprite bg;
	/**
	 * Boxed flags read from preferences in onResumeGame, both defaulting to true. They are null
	 * until that first read. promenaParticlaGustina unboxes ParticlesEnabled, and its only caller,
	 * onResumeGame, sets the flag first.
	 */
	Boolean Parallax;
	Boolean ParticlesEnabled;
	/**
	 * Background that holds the sprite bg and receives the tilt offsets computed in
	 * onAccelerationChanged.
	 */
	ParallaxSupport parallaxBackground;

	/**
	 * GPU textures for the eight flake images, one for each layer, created and loaded once in
	 * onCreateResources.
	 */
	private ITexture mSnowParticleNajveci1;
	private ITexture mSnowParticleNajveci2;
	private ITexture mSnowParticleSrednji1;
	private ITexture mSnowParticleSrednji2;
	private ITexture mSnowParticleSrednji3;
	private ITexture mSnowParticleNajmanji1;
	private ITexture mSnowParticleNajmanji3;
	private ITexture mSnowParticleNajmanji2;

	/**
	 * Speed presets for the Najmanji layers. The arguments are min x, max x, min y and max y
	 * velocity. Najmanji1 slow, for example, drifts sideways between -48 and 24 units per second
	 * and falls at 180 to 200. Normal and fast change only the fall range, to 240-260 and 300-320.
	 * Najmanji3 has zero sideways drift in every preset.
	 */
	private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji1Particle = new VelocityParticleInitializer<Entity>(-48, +24, 180, 200);
	private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji1Particle = new VelocityParticleInitializer<Entity>(-48, +24, 240, 260);
	private VelocityParticleInitializer<Entity> BrzinaFastNajmanji1Particle = new VelocityParticleInitializer<Entity>(-48, +24, 300, 320);
	private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji2Particle = new VelocityParticleInitializer<Entity>(-12, +12, 60, 80);
	private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji2Particle = new VelocityParticleInitializer<Entity>(-12, +12, 120, 140);
	private VelocityParticleInitializer<Entity> BrzinaFastNajmanji2Particle = new VelocityParticleInitializer<Entity>(-12, +12, 180, 200);
	private VelocityParticleInitializer<Entity> BrzinaSlowNajmanji3Particle = new VelocityParticleInitializer<Entity>(0, 0, 10, 30);
	private VelocityParticleInitializer<Entity> BrzinaNormalNajmanji3Particle = new VelocityParticleInitializer<Entity>(0, 0, 60, 80);
	private VelocityParticleInitializer<Entity> BrzinaFastNajmanji3Particle = new VelocityParticleInitializer<Entity>(0, 0, 110, 130);

	/**
	 * Srednji presets. For these three layers the slow and normal objects carry the same ranges,
	 * so the speed setting changes them only at fast. Srednji1, for example, falls at 420-440 with
	 * fast and at 300-320 with slow or normal.
	 */
	private VelocityParticleInitializer<Entity> BrzinaSlowSrednji1Particle = new VelocityParticleInitializer<Entity>(-60, +60, 300, 320);
	private VelocityParticleInitializer<Entity> BrzinaNormalSrednji1Particle = new VelocityParticleInitializer<Entity>(-60, +60, 300, 320);
	private VelocityParticleInitializer<Entity> BrzinaFastSrednji1Particle = new VelocityParticleInitializer<Entity>(-60, +60, 420, 440);
	private VelocityParticleInitializer<Entity> BrzinaSlowSrednji2Particle = new VelocityParticleInitializer<Entity>(-60, +60, 260, 280);
	private VelocityParticleInitializer<Entity> BrzinaNormalSrednji2Particle = new VelocityParticleInitializer<Entity>(-60, +60, 260, 280);
	private VelocityParticleInitializer<Entity> BrzinaFastSrednji2Particle = new VelocityParticleInitializer<Entity>(-60, +60, 380, 400);
	private VelocityParticleInitializer<Entity> BrzinaSlowSrednji3Particle = new VelocityParticleInitializer<Entity>(-60, +60, 200, 220);
	private VelocityParticleInitializer<Entity> BrzinaNormalSrednji3Particle = new VelocityParticleInitializer<Entity>(-60, +60, 200, 220);
	private VelocityParticleInitializer<Entity> BrzinaFastSrednji3Particle = new VelocityParticleInitializer<Entity>(-60, +60, 320, 340);

	/**
	 * Najveci presets, the fastest fallers. Najveci1 on fast falls at 580-640 units per second, so
	 * by velocity alone a flake starting at y -100 crosses the 1100 units to the bottom of the
	 * world in under two seconds. Najveci2 drifts from -58 to 34, so it leans left.
	 */
	private VelocityParticleInitializer<Entity> BrzinaSlowNajveci1Particle = new VelocityParticleInitializer<Entity>(-15, +15, 360, 420);
	private VelocityParticleInitializer<Entity> BrzinaNormalNajveci1Particle = new VelocityParticleInitializer<Entity>(-15, +15, 520, 580);
	private VelocityParticleInitializer<Entity> BrzinaFastNajveci1Particle = new VelocityParticleInitializer<Entity>(-15, +15, 580, 640);
	private VelocityParticleInitializer<Entity> BrzinaSlowNajveci2Particle = new VelocityParticleInitializer<Entity>(-58, +34, 480, 500);
	private VelocityParticleInitializer<Entity> BrzinaNormalNajveci2Particle = new VelocityParticleInitializer<Entity>(-58, +34, 540, 560);
	private VelocityParticleInitializer<Entity> BrzinaFastNajveci2Particle = new VelocityParticleInitializer<Entity>(-58, +34, 600, 620);

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public EngineOptions onCreateEngineOptions() {

		// The camera and orientation follow the physical display: width greater than height gives
		// landscape, and a square display counts as portrait. Both cameras look at a 560-unit band
		// centered in a 1000-unit square. Landscape covers x 0-1000 and y 220-780, since
		// 220+560+220 = 1000, and portrait covers x 220-780 and y 0-1000. The same emitters and
		// world coordinates therefore serve both shapes.
		displayMetrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;
		if (sirina > visina) {
			CAMERA_WIDTH = 1000;
			CAMERA_HEIGHT = 560;
			MODE = 1;
			mCamera = new Camera(0, 220, CAMERA_WIDTH, CAMERA_HEIGHT);
			// RatioResolutionPolicy keeps the camera's aspect ratio on screen. The sensor
			// orientation lets the engine follow the device between the two rotations of the
			// chosen orientation.
			options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
		}
		else {
			CAMERA_WIDTH = 560;
			CAMERA_HEIGHT = 1000;
			MODE = 0;
			mCamera = new Camera(220, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
			options = new EngineOptions(true, ScreenOrientation.PORTRAIT_SENSOR, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

		}

		// The options and camera are also kept in fields. Re-running this method from
		// onConfigurationChanged replaces them and may change MODE.
		return options;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		// Each flake texture is read from the gfx assets folder with bilinear filtering and
		// premultiplied alpha. An IOException is only printed; the steps after the try block run
		// either way.
		try {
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

		// The regions are taken from the textures before load is called, and load then sends each
		// texture to the GPU. The particle systems built in onCreateScene receive these regions.
		mSnowParticleRegionNajveci1 = TextureRegionFactory.extractFromTexture(mSnowParticleNajveci1);
		mSnowParticleRegionNajveci2 = TextureRegionFactory.extractFromTexture(mSnowParticleNajveci2);
		mSnowParticleRegionSrednji1 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji1);
		mSnowParticleRegionSrednji2 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji2);
		mSnowParticleRegionSrednji3 = TextureRegionFactory.extractFromTexture(mSnowParticleSrednji3);
		mSnowParticleRegionNajmanji1 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji1);
		mSnowParticleRegionNajmanji2 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji2);
		mSnowParticleRegionNajmanji3 = TextureRegionFactory.extractFromTexture(mSnowParticleNajmanji3);

		mSnowParticleNajveci1.load();
		mSnowParticleNajveci2.load();
		mSnowParticleSrednji1.load();
		mSnowParticleSrednji2.load();
		mSnowParticleSrednji3.load();
		mSnowParticleNajmanji1.load();
		mSnowParticleNajmanji2.load();
		mSnowParticleNajmanji3.load();

		// Plain bilinear filtering is used for the background, without the premultiplied alpha
		// that the flake textures use.
		BackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), 1100, 1100, TextureOptions.BILINEAR);

		this.mapOfTextures = new HashMap<String, ITextureRegion>();
		// Every background image is registered at offset (0,0) of the same atlas, so each region
		// records its own image size but all point at the same pixels. The key for index i is bg
		// followed by i+1, so i = 0 gives bg1.
		for (int i = 0; i < MyApp.TOTAL_NUM_OF_BGDS; i++) {
			this.mapOfTextures.put("bg" + (i + 1), BitmapTextureAtlasTextureRegionFactory.createFromAsset(BackgroundTexture, this, "gfx/bg" + (i + 1) + ".jpg", 0, 0));

		}

		// Loading sends the atlas's current sources to the GPU. onResumeGame later clears them and
		// adds just the selected background, which leaves that image as the atlas's only source.
		BackgroundTexture.load();
		// Starts accelerometer delivery to onAccelerationChanged. onResumeGame switches it on or
		// off again from the parallax preference, and onPauseGame switches it off.
		this.enableAccelerationSensor(this);

		// This callback comes last, so the engine moves on to onCreateScene only after every
		// texture has been loaded.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public org.andengine.engine.Engine onCreateEngine(EngineOptions pEngineOptions) {
		// Dithering is switched on in the render options before the engine is built from those
		// options.
		pEngineOptions.getRenderOptions().setDithering(true);

		return new org.andengine.engine.Engine(pEngineOptions);
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

		// Registers a frame-rate logger as an update handler, so it runs alongside every engine
		// update.
		this.mEngine.registerUpdateHandler(new FPSLogger());
		this.mScene = new Scene();
		// The parallax background is made before the layers because the background sprite is
		// attached to it at the end of this method.
		this.parallaxBackground = new ParallaxSupport(0.59607846f, 0.83137256f, 0.8627451f);

		// The starting layers use the same values as the normal branch of promenaParticlaGustina.
		// Najmanji1 emits 5 to 15 flakes per second and each lives 12 seconds, so it would keep 60
		// to 180 alive at once; the cap of 150 trims the upper end.
		MinNajmanji1 = 5;
		MaxNajmanji1 = 15;
		MaxBrojCesticaNajmanji1 = 150;
		particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
		// Additive blending, with source alpha and one, adds each flake's color onto whatever lies
		// behind it, so overlapping flakes brighten instead of covering each other.
		particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Initializers run once for each new particle: gravity acceleration, expiry after 12
		// seconds, then random scale, starting rotation and alpha within the given ranges.
		particleSystemNajmanji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1.0f));
		particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50f));
		particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

		MinNajmanji2 = 15;
		MaxNajmanji2 = 25;
		MaxBrojCesticaNajmanji2 = 250;
		particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
		particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemNajmanji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
		particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1));

		MinNajmanji3 = 25;
		MaxNajmanji3 = 35;
		// Najmanji3 is the densest layer: 25 to 35 flakes per second over a 12-second life would
		// mean 300 to 420 live flakes, and its cap of 350 limits the top of that range.
		MaxBrojCesticaNajmanji3 = 350;
		particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
		particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemNajmanji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.8f));
		particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

		MinSrednji1 = 4;
		MaxSrednji1 = 8;
		MaxBrojCesticaSrednji1 = 80;
		particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
		particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemSrednji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 0.8f));
		particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
		// The two rotation modifiers split the 12-second life in halves. From 0 to 6 seconds a
		// flake turns from 0 to 360 degrees, and from 6 to 12 it turns from 0 to 360 again, so it
		// makes two full turns before it expires. The Najmanji layers have no modifier and keep
		// their starting rotation.
		particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
		particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

		MinSrednji2 = 10;
		MaxSrednji2 = 16;
		MaxBrojCesticaSrednji2 = 160;
		// Srednji2 uses the right-hand emitter, as Najmanji1 and Najveci2 do; the other five
		// layers use SnegEmiter.
		particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
		particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemSrednji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
		particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
		particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
		particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

		MinSrednji3 = 14;
		MaxSrednji3 = 20;
		MaxBrojCesticaSrednji3 = 200;
		particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
		particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemSrednji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.7f));
		particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
		particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
		particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

		MinNajveci1 = 1;
		MaxNajveci1 = 3;
		MaxBrojCesticaNajveci1 = 40;
		particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
		particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemNajveci1.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
		particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
		particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
		particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

		MinNajveci2 = 1;
		MaxNajveci2 = 3;
		MaxBrojCesticaNajveci2 = 40;
		particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
		particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemNajveci2.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
		particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
		particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
		particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
		particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
		particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

		mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(mPrefs, null);
		// Reads the background key, the speed and the density. A missing key falls back to the
		// matching string resource.
		pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
		SnowBrzina = mPrefs.getString("optionSnowSpeed", getString(R.string.firstSnowSpeed));
		SnowGustina = mPrefs.getString("optionSnowDensity", getString(R.string.firstSnowDensity));

		// The display size is read again to place the background sprite. In portrait the sprite
		// starts at (-270, -50) and in landscape at (-50, -270), the offsets swapped to match the
		// swapped camera shape.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;
		if (visina > sirina)
			bg = new Sprite(-270, -50, this.mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());
		else
			bg = new Sprite(-50, -270, this.mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());

		// The sprite joins the parallax background with 0.1 for both axes. The scene then draws
		// that background behind its child entities.
		this.parallaxBackground.attachParallaxEntity(new ParallaxSupport.ParallaxBackground2dEntity(0.1f, 0.1f, bg));
		mScene.setBackground(this.parallaxBackground);
		mScene.setBackgroundEnabled(true);
		// Hands the finished scene to the engine, which next calls onPopulateScene with it.
		pOnCreateSceneCallback.onCreateSceneFinished(this.mScene);

	}

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

		// Children draw in the order they are attached, so later layers appear on top: the small
		// flakes first, then the medium ones, with the large Najveci flakes in front.
		PozadinaEmiteri = new Entity();
		PozadinaEmiteri.attachChild(particleSystemNajmanji1);
		PozadinaEmiteri.attachChild(particleSystemNajmanji2);
		PozadinaEmiteri.attachChild(particleSystemNajmanji3);

		PozadinaEmiteri.attachChild(particleSystemSrednji1);
		PozadinaEmiteri.attachChild(particleSystemSrednji2);
		PozadinaEmiteri.attachChild(particleSystemSrednji3);

		PozadinaEmiteri.attachChild(particleSystemNajveci1);
		PozadinaEmiteri.attachChild(particleSystemNajveci2);

		// Once the group is attached to the scene, its visibility, scale and position control the
		// whole snowfall.
		mScene.attachChild(PozadinaEmiteri);

		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}


	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {

		// The accuracy is set on the incoming data object before its axes are read.
		pAccelerationData.setAccuracy(1);

		// Only the portrait label reads sensor x and y directly. Landscape, reverse portrait and
		// reverse landscape all swap the two axes. Each value is rounded to two decimals, so
		// 0.1349 becomes 0.13.
		orientation = getRotation(this);
		if (orientation.equalsIgnoreCase("portrait")) {
			pomerajX = precision(2, pAccelerationData.getX());
			pomerajY = precision(2, pAccelerationData.getY());
		}
		else {
			pomerajX = precision(2, pAccelerationData.getY());
			pomerajY = precision(2, pAccelerationData.getX());
		}

		// only move the background when the tilt is clear on both axes
		if (pomerajX > 0.15f && pomerajY > .15f || pomerajX > 0.15f && pomerajY < -.15f || pomerajX < -0.15f && pomerajY < -.15f || pomerajX < -0.15f && pomerajY > 0.15f) {
			// The offset is the sum of the previous and current accepted tilt, times 17. With a
			// previous (0.20, -0.30) and a current (0.30, -0.40) it sends (8.5, -11.9). A sample
			// in the dead zone changes neither the offset nor the stored previous values.
			parallaxBackground.setParallaxValue((pomerajXPrethodni + pomerajX) * 17, (pomerajYPrethodni + pomerajY) * 17);

			pomerajXPrethodni = pomerajX;
			pomerajYPrethodni = pomerajY;
		}
	}

	/**
	 * Returns the engine's result from removing this class as the sensor listener. onPauseGame
	 * calls it, and so does onResumeGame when parallax is off.
	 */
	protected boolean disableAccelerationSensor() {
		return this.mEngine.disableAccelerationSensor(this);
	}

	@Override
	public void onResumeGame() {

		// Settings are read again on every resume, because the user can change them while the
		// wallpaper is hidden. Parallax and particles default to true when their keys are missing.
		super.onResumeGame();
		mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(mPrefs, null);
		pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
		SnowBrzina = mPrefs.getString("optionSnowSpeed", getString(R.string.firstSnowSpeed));
		SnowGustina = mPrefs.getString("optionSnowDensity", getString(R.string.firstSnowDensity));
		Parallax = mPrefs.getBoolean("optionParallax", true);
		ParticlesEnabled = mPrefs.getBoolean("optionEnableParticles", true);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;
		// The parallax preference switches the accelerometer on or off. While it is off, no
		// further offsets are sent to the background.
		if (Parallax)
			this.enableAccelerationSensor(this);
		else
			disableAccelerationSensor();
		// Density has to run before speed. A density change replaces all eight systems with new
		// ones that have no velocity initializer, and promenaParticlaBrzina then adds the chosen
		// preset to those new systems. In the other order the presets would be added to systems
		// that had just been disposed.
		promenaParticlaGustina();
		promenaParticlaBrzina();
		// Clears every background source from the shared atlas and adds only the selected image at
		// (0,0). The atlas's single source is then the image the sprite should show. The returned
		// region is not stored, because the sprite's region already points at the same
		// coordinates.
		BackgroundTexture.clearTextureAtlasSources();
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(BackgroundTexture, this, "gfx/" + pozadina + ".jpg", 0, 0);

	}

	@Override
	public void onPauseGame() {

		super.onPauseGame();
		// Stops sensor delivery while the wallpaper is paused. onResumeGame turns it back on if
		// parallax is enabled.
		disableAccelerationSensor();

	}

	@Override
	public void onDestroy() {
		// The service stops itself and requests garbage collection; the parent's teardown runs
		// last.
		stopSelf();

		System.gc();
		super.onDestroy();
	}

	// ===========================================================
	// Methods
	// ===========================================================


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks the orientation of the screen
		super.onConfigurationChanged(newConfig);


		// MODE is the orientation the engine was created in, and the camera keeps that shape. When
		// the device turns to the other orientation, the handler stretches the snow group and
		// background sprite instead of rebuilding the engine. The factor 0.56 is 560/1000, and
		// 1.79 is about 1000/560, the ratio between the two camera sizes.
		if (MODE == 0) { // portrait mode
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// The stretch needs both the group and the sprite. If either is still null because
				// the scene is not populated yet, the handler calls the service's onCreate
				// instead.
				if (PozadinaEmiteri != null && bg != null) {
					PozadinaEmiteri.setScaleY(1.79f);
					PozadinaEmiteri.setScaleX(.56f);
					// Shrunk to 0.56, the group's 1000-unit width becomes 560, the width of the
					// portrait camera, and 220 is that camera's left edge.
					PozadinaEmiteri.setPosition(220, -340);
					bg.setScaleY(1.79f);
					bg.setScaleX(.56f);

					displayMetrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else
					onCreate();

			}

			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				// The device is back in the orientation the engine was created in. Engine options
				// are rebuilt, which re-reads the display and reassigns MODE, the camera sizes,
				// mCamera and options. The group and sprite then return to scale 1 at the origin.
				options = onCreateEngineOptions();

				if (PozadinaEmiteri != null && bg != null) {

					PozadinaEmiteri.setScale(1f);
					PozadinaEmiteri.setPosition(0, 0);
					bg.setScale(1f);

					displayMetrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else
					onCreate();
			}
		} else if (MODE == 1) { // landscape mode

			// An engine created in landscape is now shown in portrait. This mirrors the portrait
			// case: the group shrinks vertically to 0.56 and stretches horizontally to 1.79. The y
			// offset 220 is the landscape camera's top edge.
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (PozadinaEmiteri != null && bg != null) {
					PozadinaEmiteri.setScaleY(0.56f);
					PozadinaEmiteri.setScaleX(1.79f);
					PozadinaEmiteri.setPosition(-400, 220);
					bg.setScaleY(0.56f);
					bg.setScaleX(1.79f);

					displayMetrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else
					onCreate();
			}

			else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// This is the same reset as the portrait branch. An orientation value matching
				// neither branch, such as undefined, changes nothing.
				options = onCreateEngineOptions();
				if (PozadinaEmiteri != null && bg != null) {

					PozadinaEmiteri.setScale(1f);
					PozadinaEmiteri.setPosition(0, 0);
					bg.setScale(1f);

					displayMetrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else
					onCreate();
			}
		}
	}


	/**
	 * Gives each layer the velocity preset named by SnowBrzina, compared without regard to case.
	 * For each layer it removes the initializer recorded in the Brzina field, records the new
	 * preset and adds it, so a layer carries one velocity initializer at a time. A value other
	 * than slow, normal or fast changes no layer. Only particles spawned after the swap take the
	 * new velocity; flakes already falling keep theirs.
	 */
	void promenaParticlaBrzina() {

		if (SnowBrzina.equalsIgnoreCase("slow")) {

			// After a density rebuild, the recorded initializer was never added to the new system,
			// so only the add has an effect here. The same preset object is reused each time its
			// setting is chosen.
			particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
			BrzinaNajmanji1 = BrzinaSlowNajmanji1Particle;
			particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

			particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
			BrzinaNajmanji2 = BrzinaSlowNajmanji2Particle;
			particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

			particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);
			BrzinaNajmanji3 = BrzinaSlowNajmanji3Particle;
			particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

			particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
			BrzinaSrednji1 = BrzinaSlowSrednji1Particle;
			particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

			particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
			BrzinaSrednji2 = BrzinaSlowSrednji2Particle;
			particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

			particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);
			BrzinaSrednji3 = BrzinaSlowSrednji3Particle;
			particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

			particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
			BrzinaNajveci1 = BrzinaSlowNajveci1Particle;
			particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

			particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);
			BrzinaNajveci2 = BrzinaSlowNajveci2Particle;
			particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);
		}

		else if (SnowBrzina.equalsIgnoreCase("normal")) {

			particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
			BrzinaNajmanji1 = BrzinaNormalNajmanji1Particle;
			particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

			particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
			BrzinaNajmanji2 = BrzinaNormalNajmanji2Particle;
			particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

			particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);
			BrzinaNajmanji3 = BrzinaNormalNajmanji3Particle;
			particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

			particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
			BrzinaSrednji1 = BrzinaNormalSrednji1Particle;
			particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

			particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
			BrzinaSrednji2 = BrzinaNormalSrednji2Particle;
			particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

			particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);
			BrzinaSrednji3 = BrzinaNormalSrednji3Particle;
			particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

			particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
			BrzinaNajveci1 = BrzinaNormalNajveci1Particle;
			particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

			particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);
			BrzinaNajveci2 = BrzinaNormalNajveci2Particle;
			particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);
		}
		else if (SnowBrzina.equalsIgnoreCase("fast")) {

			particleSystemNajmanji1.removeParticleInitializer(BrzinaNajmanji1);
			BrzinaNajmanji1 = BrzinaFastNajmanji1Particle;
			particleSystemNajmanji1.addParticleInitializer(BrzinaNajmanji1);

			particleSystemNajmanji2.removeParticleInitializer(BrzinaNajmanji2);
			BrzinaNajmanji2 = BrzinaFastNajmanji2Particle;
			particleSystemNajmanji2.addParticleInitializer(BrzinaNajmanji2);

			particleSystemNajmanji3.removeParticleInitializer(BrzinaNajmanji3);
			BrzinaNajmanji3 = BrzinaFastNajmanji3Particle;
			particleSystemNajmanji3.addParticleInitializer(BrzinaNajmanji3);

			particleSystemSrednji1.removeParticleInitializer(BrzinaSrednji1);
			BrzinaSrednji1 = BrzinaFastSrednji1Particle;
			particleSystemSrednji1.addParticleInitializer(BrzinaSrednji1);

			particleSystemSrednji2.removeParticleInitializer(BrzinaSrednji2);
			BrzinaSrednji2 = BrzinaFastSrednji2Particle;
			particleSystemSrednji2.addParticleInitializer(BrzinaSrednji2);

			particleSystemSrednji3.removeParticleInitializer(BrzinaSrednji3);
			BrzinaSrednji3 = BrzinaFastSrednji3Particle;
			particleSystemSrednji3.addParticleInitializer(BrzinaSrednji3);

			particleSystemNajveci1.removeParticleInitializer(BrzinaNajveci1);
			BrzinaNajveci1 = BrzinaFastNajveci1Particle;
			particleSystemNajveci1.addParticleInitializer(BrzinaNajveci1);

			particleSystemNajveci2.removeParticleInitializer(BrzinaNajveci2);
			BrzinaNajveci2 = BrzinaFastNajveci2Particle;
			particleSystemNajveci2.addParticleInitializer(BrzinaNajveci2);
		}
	}

	/**
	 * Applies the particle preferences, visibility first and then density. When SnowGustina
	 * differs from TrenutnaGustina, it detaches, disposes and recreates all eight systems with the
	 * rates and caps for low, normal or high, and reattaches each one. Each system moves to the
	 * end of the child list in the original sequence, so the group keeps the drawing order that
	 * onPopulateScene built.
	 */
	void promenaParticlaGustina() {
		// Visibility hides or shows the whole group without touching the systems, so switching
		// particles off and on keeps the current flakes and settings.
		if (PozadinaEmiteri != null)
			PozadinaEmiteri.setVisible(ParticlesEnabled);
		// This compares the text, so an unchanged value keeps the snow on screen. The rebuild
		// below calls PozadinaEmiteri directly, so it requires onPopulateScene to have run first.
		if (!SnowGustina.equals(TrenutnaGustina)) {
			// The new value is recorded before the branch. An unknown density string is therefore
			// remembered, is not retried, and rebuilds nothing.
			TrenutnaGustina = SnowGustina;
			// Low density lowers rates and caps and puts every layer on SnegEmiter, while normal
			// keeps Najmanji1, Srednji2 and Najveci2 on the right-hand emitter. Najmanji1, for
			// example, becomes 5 to 10 per second, which is 60 to 120 flakes over a 12-second
			// life, capped at 100.
			if (SnowGustina.equalsIgnoreCase("low")) {
				// Each system is detached before it is disposed, so the group stops drawing it
				// before its resources are released. The field then points at the new system.
				PozadinaEmiteri.detachChild(particleSystemNajmanji1);
				particleSystemNajmanji1.dispose();

				MinNajmanji1 = 5;
				MaxNajmanji1 = 10;
				MaxBrojCesticaNajmanji1 = 100;
				particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
				particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1.0f));
				particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50f));
				particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));
				PozadinaEmiteri.attachChild(particleSystemNajmanji1);

				PozadinaEmiteri.detachChild(particleSystemNajmanji2);
				particleSystemNajmanji2.dispose();

				MinNajmanji2 = 10;
				MaxNajmanji2 = 20;
				MaxBrojCesticaNajmanji2 = 200;
				particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
				particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
				particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1));

				PozadinaEmiteri.attachChild(particleSystemNajmanji2);
				PozadinaEmiteri.detachChild(particleSystemNajmanji3);
				particleSystemNajmanji3.dispose();

				MinNajmanji3 = 20;
				MaxNajmanji3 = 30;
				MaxBrojCesticaNajmanji3 = 300;
				particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
				particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.8f));
				particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

				PozadinaEmiteri.attachChild(particleSystemNajmanji3);

				PozadinaEmiteri.detachChild(particleSystemSrednji1);
				particleSystemSrednji1.dispose();

				// In low density the three Srednji layers drop to 2 to 4 per second with a cap of
				// 60. That keeps about 24 to 48 of each alive at once, below the cap.
				MinSrednji1 = 2;
				MaxSrednji1 = 4;
				MaxBrojCesticaSrednji1 = 60;
				particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
				particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 0.8f));
				particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemSrednji1);

				PozadinaEmiteri.detachChild(particleSystemSrednji2);
				particleSystemSrednji2.dispose();

				MinSrednji2 = 2;
				MaxSrednji2 = 4;
				MaxBrojCesticaSrednji2 = 60;
				particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
				particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
				particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji2);

				PozadinaEmiteri.detachChild(particleSystemSrednji3);
				particleSystemSrednji3.dispose();

				MinSrednji3 = 2;
				MaxSrednji3 = 4;
				MaxBrojCesticaSrednji3 = 60;
				particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
				particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.7f));
				particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji3);

				PozadinaEmiteri.detachChild(particleSystemNajveci1);
				particleSystemNajveci1.dispose();

				MinNajveci1 = 1;
				MaxNajveci1 = 3;
				MaxBrojCesticaNajveci1 = 30;
				particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
				particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
				particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci1);

				PozadinaEmiteri.detachChild(particleSystemNajveci2);
				particleSystemNajveci2.dispose();

				MinNajveci2 = 1;
				MaxNajveci2 = 3;
				MaxBrojCesticaNajveci2 = 30;
				particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
				particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				// Najveci2 gets a scale range of 0.5 to 0.8 here, smaller than the 0.5 to 1 used
				// by normal density and by onCreateScene.
				particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
				particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci2);

			}
			else if (SnowGustina.equalsIgnoreCase("normal")) {
				PozadinaEmiteri.detachChild(particleSystemNajmanji1);
				particleSystemNajmanji1.dispose();

				MinNajmanji1 = 5;
				MaxNajmanji1 = 15;
				MaxBrojCesticaNajmanji1 = 150;
				particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
				particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1.0f));
				particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50f));
				particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));
				PozadinaEmiteri.attachChild(particleSystemNajmanji1);

				PozadinaEmiteri.detachChild(particleSystemNajmanji2);
				particleSystemNajmanji2.dispose();

				MinNajmanji2 = 15;
				MaxNajmanji2 = 25;
				MaxBrojCesticaNajmanji2 = 250;
				particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
				particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
				particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1));

				PozadinaEmiteri.attachChild(particleSystemNajmanji2);
				PozadinaEmiteri.detachChild(particleSystemNajmanji3);
				particleSystemNajmanji3.dispose();

				MinNajmanji3 = 25;
				MaxNajmanji3 = 35;
				MaxBrojCesticaNajmanji3 = 350;
				particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
				particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.8f));
				particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

				PozadinaEmiteri.attachChild(particleSystemNajmanji3);

				PozadinaEmiteri.detachChild(particleSystemSrednji1);
				particleSystemSrednji1.dispose();

				MinSrednji1 = 4;
				MaxSrednji1 = 8;
				MaxBrojCesticaSrednji1 = 80;
				particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
				particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 0.8f));
				particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemSrednji1);

				PozadinaEmiteri.detachChild(particleSystemSrednji2);
				particleSystemSrednji2.dispose();

				MinSrednji2 = 10;
				MaxSrednji2 = 16;
				MaxBrojCesticaSrednji2 = 160;
				particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
				particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
				particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji2);

				PozadinaEmiteri.detachChild(particleSystemSrednji3);
				particleSystemSrednji3.dispose();

				MinSrednji3 = 14;
				MaxSrednji3 = 20;
				MaxBrojCesticaSrednji3 = 200;
				particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
				particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.7f));
				particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji3);

				PozadinaEmiteri.detachChild(particleSystemNajveci1);
				particleSystemNajveci1.dispose();

				MinNajveci1 = 1;
				MaxNajveci1 = 3;
				MaxBrojCesticaNajveci1 = 40;
				particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
				particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
				particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci1);

				PozadinaEmiteri.detachChild(particleSystemNajveci2);
				particleSystemNajveci2.dispose();

				MinNajveci2 = 1;
				MaxNajveci2 = 3;
				MaxBrojCesticaNajveci2 = 40;
				particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiterDesno, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
				particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
				particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci2);

			}
			else if (SnowGustina.equalsIgnoreCase("high")) {
				PozadinaEmiteri.detachChild(particleSystemNajmanji1);
				particleSystemNajmanji1.dispose();

				MinNajmanji1 = 10;
				MaxNajmanji1 = 20;
				MaxBrojCesticaNajmanji1 = 200;
				particleSystemNajmanji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji1, MaxNajmanji1, MaxBrojCesticaNajmanji1, this.mSnowParticleRegionNajmanji1, this.getVertexBufferObjectManager());
				particleSystemNajmanji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1.0f));
				particleSystemNajmanji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0.0f, 50f));
				particleSystemNajmanji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));
				PozadinaEmiteri.attachChild(particleSystemNajmanji1);

				PozadinaEmiteri.detachChild(particleSystemNajmanji2);
				particleSystemNajmanji2.dispose();

				MinNajmanji2 = 20;
				MaxNajmanji2 = 30;
				MaxBrojCesticaNajmanji2 = 300;
				particleSystemNajmanji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji2, MaxNajmanji2, MaxBrojCesticaNajmanji2, this.mSnowParticleRegionNajmanji2, this.getVertexBufferObjectManager());
				particleSystemNajmanji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
				particleSystemNajmanji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1));

				PozadinaEmiteri.attachChild(particleSystemNajmanji2);
				PozadinaEmiteri.detachChild(particleSystemNajmanji3);
				particleSystemNajmanji3.dispose();

				MinNajmanji3 = 30;
				MaxNajmanji3 = 40;
				MaxBrojCesticaNajmanji3 = 400;
				particleSystemNajmanji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajmanji3, MaxNajmanji3, MaxBrojCesticaNajmanji3, this.mSnowParticleRegionNajmanji3, this.getVertexBufferObjectManager());
				particleSystemNajmanji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajmanji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajmanji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajmanji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.8f));
				particleSystemNajmanji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajmanji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.5f, 1f));

				PozadinaEmiteri.attachChild(particleSystemNajmanji3);

				PozadinaEmiteri.detachChild(particleSystemSrednji1);
				particleSystemSrednji1.dispose();

				// In high density the three Srednji layers share one setting: 6 to 12 per second
				// with a cap of 100, which is 72 to 144 flakes over their life before the cap. The
				// cap is below the 160 and 200 that normal gives Srednji2 and Srednji3.
				MinSrednji1 = 6;
				MaxSrednji1 = 12;
				MaxBrojCesticaSrednji1 = 100;
				particleSystemSrednji1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji1, MaxSrednji1, MaxBrojCesticaSrednji1, this.mSnowParticleRegionSrednji1, this.getVertexBufferObjectManager());
				particleSystemSrednji1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 0.8f));
				particleSystemSrednji1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemSrednji1);

				PozadinaEmiteri.detachChild(particleSystemSrednji2);
				particleSystemSrednji2.dispose();

				MinSrednji2 = 6;
				MaxSrednji2 = 12;
				MaxBrojCesticaSrednji2 = 100;
				particleSystemSrednji2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji2, MaxSrednji2, MaxBrojCesticaSrednji2, this.mSnowParticleRegionSrednji2, this.getVertexBufferObjectManager());
				particleSystemSrednji2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.2f, 0.6f));
				particleSystemSrednji2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji2);

				PozadinaEmiteri.detachChild(particleSystemSrednji3);
				particleSystemSrednji3.dispose();

				MinSrednji3 = 6;
				MaxSrednji3 = 12;
				MaxBrojCesticaSrednji3 = 100;
				particleSystemSrednji3 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinSrednji3, MaxSrednji3, MaxBrojCesticaSrednji3, this.mSnowParticleRegionSrednji3, this.getVertexBufferObjectManager());
				particleSystemSrednji3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemSrednji3.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemSrednji3.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemSrednji3.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.4f, 0.7f));
				particleSystemSrednji3.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemSrednji3.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.75f, 1f));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemSrednji3.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));
				PozadinaEmiteri.attachChild(particleSystemSrednji3);

				PozadinaEmiteri.detachChild(particleSystemNajveci1);
				particleSystemNajveci1.dispose();

				MinNajveci1 = 1;
				MaxNajveci1 = 3;
				// The Najveci caps rise to 50, and Najveci2 again uses the smaller 0.5 to 0.8
				// scale range.
				MaxBrojCesticaNajveci1 = 50;
				particleSystemNajveci1 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci1, MaxNajveci1, MaxBrojCesticaNajveci1, this.mSnowParticleRegionNajveci1, this.getVertexBufferObjectManager());
				particleSystemNajveci1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci1.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci1.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajveci1.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 1f));
				particleSystemNajveci1.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci1.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci1.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci1);

				PozadinaEmiteri.detachChild(particleSystemNajveci2);
				particleSystemNajveci2.dispose();

				MinNajveci2 = 1;
				MaxNajveci2 = 3;
				MaxBrojCesticaNajveci2 = 50;
				particleSystemNajveci2 = new BatchedPseudoSpriteParticleSystem(SnegEmiter, MinNajveci2, MaxNajveci2, MaxBrojCesticaNajveci2, this.mSnowParticleRegionNajveci2, this.getVertexBufferObjectManager());
				particleSystemNajveci2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				particleSystemNajveci2.addParticleInitializer(new GravityParticleInitializer<Entity>());
				particleSystemNajveci2.addParticleInitializer(new ExpireParticleInitializer<Entity>(12));
				particleSystemNajveci2.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.5f, 0.8f));
				particleSystemNajveci2.addParticleInitializer(new RotationParticleInitializer<Entity>(0, 50f));
				particleSystemNajveci2.addParticleInitializer(new AlphaParticleInitializer<Entity>(0.90f, 1f));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(0, 6, 0, 360));
				particleSystemNajveci2.addParticleModifier(new RotationParticleModifier<Entity>(6, 12, 0, 360));

				PozadinaEmiteri.attachChild(particleSystemNajveci2);

			}
		}
	}

	/**
	 * Rounds through the float's shortest decimal text, so the rounding sees the printed digits
	 * and not the longer binary expansion. ROUND_HALF_DOWN sends an exact half toward zero: with
	 * two places, 0.125 becomes 0.12 and -0.125 becomes -0.12, while 0.126 becomes 0.13. The
	 * result goes back to a float, which holds the nearest binary value to the rounded decimal.
	 */
	public static Float precision(int decimalPlace, Float d) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
		return bd.floatValue();
	}

	/**
	 * Maps the display's current rotation to a text label and also stores it in the orientation
	 * field; onAccelerationChanged then assigns the same value to that field again. ROTATION_270
	 * and any other value fall to the default, reverse landscape. Only the exact label portrait
	 * leads onAccelerationChanged to keep the sensor axes unswapped.
	 */
	public String getRotation(Context context) {

		final int rotation = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		switch (rotation) {
			case Surface.ROTATION_0: // portrait
				this.orientation = "portrait";
				return "portrait";

			case Surface.ROTATION_90: // landscape
				this.orientation = "landscape";
				return "landscape";

			case Surface.ROTATION_180: // reverse portrait

				this.orientation = "reverse portrait";
				return "reverse portrait";
			default: // reverse landscape
				this.orientation = "reverse landscape";
				return "reverse landscape";
		}
	}

	/**
	 * Preference changes have no effect when they are reported. The settings take effect through
	 * onResumeGame, which reads them all again.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

}
