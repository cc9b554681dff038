/*
 * Runs a rain live wallpaper on AndEngine. It sizes a camera whose long side is 1000 units to the
 * screen's orientation, loads ten particle textures and a set of background images, and builds a
 * scene of ten particle systems grouped under one parent entity over a parallax background. Rain
 * speed and density, drop speed and density, the background, parallax and particle visibility come
 * from shared preferences, which onResumeGame rereads on every resume before retuning or
 * rebuilding the particle systems. When parallax is on, accelerometer readings shift the
 * background. onResumeGame depends on onCreateScene and onPopulateScene having run, because its
 * rebuild methods detach from and reattach to the parent entity created there.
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
import java.util.Random;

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
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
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
 * Acts as a live wallpaper service built on TouchLiveWallpaperService, and is also its own
 * preference-change listener and accelerometer listener. Much state is shared between callbacks.
 * The density methods replace the particle system fields with new objects, so any reference taken
 * to an earlier system points at a disposed object.
 */
public class RainWallpaperService extends TouchLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener, IAccelerationListener {

	/**
	 * Raw preference strings. The promena methods compare them, ignoring case, against
	 * slow/normal/fast or low/normal/high. pozadina must equal a mapOfTextures key such as bg1 for
	 * the background lookup to find a region.
	 */
	String pozadina, RainBrzina, RainDensity, RainDropsBrzina, RainDropsDensity, TrenutnaGustina;

	/**
	 * Screen size in pixels from the default display: sirina is width and visina is height.
	 * onCreateEngineOptions, onCreateScene, onResumeGame and onConfigurationChanged all refresh
	 * them.
	 */
	int sirina, visina, pomeraj;
	float aspect, X, Y;

	private static final int MAX_FRAMES_PER_SECOND = 30;
	/**
	 * Set by onCreateEngineOptions and read by onConfigurationChanged to know which camera shape
	 * was chosen. Because it is static, it is shared by every instance of the service.
	 */
	private static int MODE; // 0 portret, 1 landscape

	/**
	 * Recreated whenever onCreateEngineOptions runs, including from onConfigurationChanged. An
	 * EngineOptions object built earlier still holds the camera it was built with.
	 */
	private Camera mCamera;

	/**
	 * Virtual scene size: 1000 by 560 in landscape and 560 by 1000 in portrait. The long side of
	 * 1000 matches the 1000-unit width of every particle emitter.
	 */
	private int CAMERA_WIDTH, CAMERA_HEIGHT;
	/**
	 * pomerajXPrethodni and pomerajYPrethodni hold the last tilt pair that passed the threshold in
	 * onAccelerationChanged. They are added to the next accepted pair.
	 */
	float oldpomeraj = 0f, pomerajXPrethodni = 0f, pomerajYPrethodni = 0f, pomX = 0f, pomY = 0f;
	/**
	 * Latest tilt readings, rounded to two decimals, with the axes swapped outside portrait.
	 */
	float pomerajX, pomerajY;
	float[] x = new float[10];
	float[] y = new float[10];
	public static boolean klik = false;
	// ======================================================
	// FIELDS
	// ======================================================

	private BitmapTextureAtlas BackgroundTexture; // Textura samog ekrana
	
	
	/**
	 * Texture for particlesystemMaliKrugovi, loaded from gfx/e10.png. mKrugMaliRegion covers the
	 * whole of it.
	 */
	private ITexture  mKrugMali; // Same slike
	private ITextureRegion mKrugMaliRegion;

	/**
	 * Boxed flag read from optionParallax in onResumeGame, with true as the default. It is unboxed
	 * at the if that follows, and the getBoolean just before it always supplies a value.
	 */
	Boolean Parallax;
	private Scene mScene;

	/**
	 * Holds the last options built. onConfigurationChanged overwrites it when it reruns
	 * onCreateEngineOptions.
	 */
	EngineOptions options;

	// Glavni actor
	Entity PozadinaEmiteri;
	// Parallax
	ParallaxSupport parallaxBackground;
	ParallaxSupport ParallaxZvezdeManje;
	ParallaxSupport ParallaxZvezdeVece;
	/**
	 * Last label produced by getRotation: portrait, landscape, reverse portrait or reverse
	 * landscape.
	 */
	String orientation;

	/**
	 * Shared by onCreateEngineOptions, onResumeGame and onConfigurationChanged. onCreateScene uses
	 * a local of the same name instead.
	 */
	DisplayMetrics displayMetrics;
	// ======================================================
	// PARTICLES
	// ======================================================

	// Privatni rain

	private ITexture mRainParticle1, mRainParticle2, mRainParticle3, mRainDropParticle4, mRainDropParticle5,
			mRainDropParticle6, mRainDropParticle7, mRainDropParticle8, mRainDropParticle9;

	/**
	 * Each region spans its whole texture, made by TextureRegionFactory.extractFromTexture in
	 * onCreateResources. Regions 1 to 3 feed the three falling rain layers, 4 to 6 the sliding
	 * drops, and 7 to 9 the static drops.
	 */
	private ITextureRegion mRainParticleRegion1, mRainParticleRegion2, mRainParticleRegion3, mRainDropParticleRegion4,
			mRainDropParticleRegion5, mRainDropParticleRegion6, mRainDropParticleRegion7, mRainDropParticleRegion8,
			mRainDropParticleRegion9;

	// Private variable
	private float MinNajmanjiRain = 45;
	/**
	 * Min and Max pairs are emission rates in particles per second, passed to each
	 * BatchedPseudoSpriteParticleSystem. The small and middle values equal the normal-density
	 * values. The large layer's 10 to 20 differs from the 5 to 10 that normal density later sets,
	 * and promenaParticlaRainDensity overwrites all of them.
	 */
	private float MaxNajmanjiRain = 50;
	private float MinSrednjiRain = 20;
	private float MaxSrednjiRain = 30;
	private float MinNajveciRain = 10;
	private float MaxNajveciRain = 20;

	/**
	 * Ring emission rate per second; these equal the normal-density branch.
	 */
	private float MinBrojKrugovi = 20;
	private float MaxBrojKrugovi = 30;

	/**
	 * Sliding drop rates and, further down, their caps. onCreateScene passes literal numbers equal
	 * to these fields, for example 2, 4 and 12 for layer 4. promenaParticlaRainDropsDensity
	 * reassigns the fields and builds with them.
	 */
	private float MinRainDrops4 = 2;
	private float MaxRainDrops4 = 4;
	private float MinRainDrops5 = 2;
	private float MaxRainDrops5 = 3;
	private float MinRainDrops6 = 1;
	private float MaxRainDrops6 = 3;

	// Maximalni broj cestica
	private int MaxBrojCesticaNajmanji = 600;
	/**
	 * Hard caps on live particles per system. A cap matters only when rate times lifetime nears
	 * it: 50 per second with a 2 second life keeps about 100 small drops alive, well under 600.
	 */
	private int MaxBrojCesticaSrednji = 400;
	private int MaxBrojCesticaNajveci = 200;

	private int MaxBrojCesticaRainDrops4 = 12;
	private int MaxBrojCesticaRainDrops5 = 12;
	private int MaxBrojCesticaRainDrops6 = 12;

	/**
	 * Ring cap. At 30 rings per second with the 2 second life set in onCreateScene, about 30 × 2 =
	 * 60 rings can be alive at once, so this cap can be reached.
	 */
	private int MaxKrugoviNaSceni = 60;

	boolean SecondTime = false;

	// Cestice
	private VelocityParticleInitializer<Entity> SmallBrzinaRain; // inicijalizator
																	// za
																	// najmanju
																	// kisu
	private VelocityParticleInitializer<Entity> MediumBrzinaRain; // inicijalizator
																	// za
																	// srednju
																	// kisu
	private VelocityParticleInitializer<Entity> LargeBrzinaRain; // inicijalizator
																	// za
																	// najvecu
																	// kisu

	// Brzine kapljicu kise
	private VelocityParticleInitializer<Entity> SmallBrzinaRainDrops;
	/**
	 * These fields, with SmallBrzinaRain, MediumBrzinaRain and LargeBrzinaRain above, remember
	 * which speed initializer is currently attached to each system. The speed methods read them to
	 * remove that initializer before adding a new one.
	 */
	private VelocityParticleInitializer<Entity> MediumBrzinaRainDrops;
	private VelocityParticleInitializer<Entity> LargeBrzinaRainDrops;

	// Definisanje brzina RainParticle1
	private VelocityParticleInitializer<Entity> BrzinaSlowNajmanjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 300.000f, 350.000f);
	/**
	 * Arguments are minimum and maximum X velocity, then minimum and maximum Y velocity. X is zero
	 * in every set here, so particles move only vertically, and each Slow, Medium or Fast choice
	 * just picks a Y range, for example 400 to 450 for medium small rain.
	 */
	private VelocityParticleInitializer<Entity> BrzinaMediumNajmanjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 400.000f, 450.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastNajmanjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 500.000f, 550.000f);

	// Definisanje brzina RainParticle2
	private VelocityParticleInitializer<Entity> BrzinaSlowSrednjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 600.000f, 700.000f);
	private VelocityParticleInitializer<Entity> BrzinaMediumSrednjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 800.000f, 900.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastSrednjiRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 1000.000f, 1100.000f);

	// Definisanje brzina RainParticle3
	private VelocityParticleInitializer<Entity> BrzinaSlowNajveciRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 1400.000f, 1500.000f);
	private VelocityParticleInitializer<Entity> BrzinaMediumNajveciRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 1600.000f, 1700.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastNajveciRainParticle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 1800.000f, 1900.000f);

	// Definisanje brzina RainDropParticle4
	private VelocityParticleInitializer<Entity> BrzinaSlowRainDrops4Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 15.000f, 30.000f);
	/**
	 * Sliding drop speeds are far below rain speeds. Layer 6 is the slowest of the three drop
	 * layers in every setting: 5 to 8 against 15 to 30 and 45 to 60 when slow.
	 */
	private VelocityParticleInitializer<Entity> BrzinaMediumRainDrops4Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 40.000f, 80.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastRainDrops4Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 90.000f, 120.000f);

	// Definisanje brzina RainParticle5
	private VelocityParticleInitializer<Entity> BrzinaSlowRainDrops5Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 45.000f, 60.000f);
	private VelocityParticleInitializer<Entity> BrzinaMediumRainDrops5Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 90.000f, 120.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastRainDrops5Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 140.000f, 170.000f);

	// Definisanje brzina RainParticle6
	private VelocityParticleInitializer<Entity> BrzinaSlowRainDrops6Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 5.000f, 8.000f);
	private VelocityParticleInitializer<Entity> BrzinaMediumRainDrops6Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 10.000f, 35.000f);
	private VelocityParticleInitializer<Entity> BrzinaFastRainDrops6Particle = new VelocityParticleInitializer<Entity>(
			0.0f, 0.0f, 40.000f, 80.000f);

	// Emiteri
	RectangleParticleEmitter RainEmiter = new RectangleParticleEmitter(500, -350, 1000, -320);
	/**
	 * RectangleParticleEmitter takes centre X, centre Y, width and height. Every emitter is
	 * centred on X 500 and is 1000 wide, and both camera windows are centred there too: 220 + 560
	 * / 2 = 500. RainEmiter's centre lies at a negative Y, outside the 0 to 1000 band.
	 */
	RectangleParticleEmitter RainDropEmiter = new RectangleParticleEmitter(500, -50, 1000, -20);
	/**
	 * Covers the full 1000 by 1000 square around (500, 500). All six drop systems share it, so
	 * drops can spawn anywhere in view.
	 */
	RectangleParticleEmitter RainDropEmiterStatic = new RectangleParticleEmitter(500, 500, 1000, 1000);
	/**
	 * Ring emitter centred at Y 820 with a height of 450, so rings start between Y 595 and 1045.
	 */
	RectangleParticleEmitter KrugEmitterMali = new RectangleParticleEmitter(500, 820, 1000, 450);
	// Particles
	BatchedPseudoSpriteParticleSystem particleSystemRainNajmanji, particleSystemRainSrednji, particleSystemRainNajveci,
			particleSystemRainDropKlizi4, particleSystemRainDropKlizi5, particleSystemRainDropKlizi6,
			particleSystemRainDropStaticni7, particleSystemRainDropStaticni8, particleSystemRainDropStaticni9,
			particlesystemMaliKrugovi;

	/**
	 * Opened in private mode under HomeActivity.SHARED_PREFS_NAME in both onCreateScene and
	 * onResumeGame. Each time, the service registers itself as the change listener.
	 */
	private SharedPreferences mPrefs;
	int minX = -15, maxX = 15, minY = 2, maxY = 4;
	/**
	 * Read from optionEnableParticles in onResumeGame. promenaParticlaRainDensity applies it as
	 * the visibility of the whole particle group.
	 */
	Boolean enableParticles = false;

	float pCenterX = 0f;
	float pCenterY = 0f;

	RectangleParticleEmitter ZvezdeEmiter = new RectangleParticleEmitter(500, 500, 1000, 1000);

	/**
	 * Maps the keys bg1 to bgN onto regions of the single BackgroundTexture atlas. pozadina
	 * selects the entry used for the background sprite.
	 */
	HashMap<String, ITextureRegion> mapOfTextures;
	/**
	 * Background sprite and the only layer of parallaxBackground. onConfigurationChanged rescales
	 * it together with PozadinaEmiteri.
	 */
	Sprite bg;

	// ===========================================================
	// Kreiranje osnovnih opcija
	// ===========================================================

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Reads the current display size to choose the camera shape. The choice is stored in MODE
		// for onConfigurationChanged.
		displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;

		// Only a screen strictly wider than tall counts as landscape, so a square screen takes the
		// portrait branch.
		if (sirina > visina) {
			// Samo menjamo vrednosti sirine i visine zbog 9-16 ekrana

			CAMERA_WIDTH = 1000;
			CAMERA_HEIGHT = 560;

			MODE = 1;
			// The camera starts at Y 220, which centres the 560-high window on the 1000-unit
			// scene: 220 + 280 = 500.
			mCamera = new Camera(0, 220, CAMERA_WIDTH, CAMERA_HEIGHT);

			// RatioResolutionPolicy keeps the 1000:560 ratio, so on screens of another ratio the
			// view is letterboxed rather than stretched. LANDSCAPE_SENSOR lets the view follow the
			// sensor in both landscape directions.
			options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_SENSOR, new RatioResolutionPolicy(
					CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

			return options;
		} else {

			CAMERA_WIDTH = 560;
			CAMERA_HEIGHT = 1000;

			MODE = 0;
			// The same centring applies on X: 220 + 560 / 2 = 500.
			mCamera = new Camera(220, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

			options = new EngineOptions(true, ScreenOrientation.PORTRAIT_SENSOR, new RatioResolutionPolicy(
					CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);

			return options;
		}

	}

	// ===========================================================
	// Kreiranje resursa
	// ===========================================================
	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {

		try {

			// Each asset is read with bilinear filtering and premultiplied alpha. Images e1 to e9
			// pair with the nine rain and drop systems, and e10 with the rings.
			mKrugMali = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e10.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			mRainParticle1 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e1.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainParticle2 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e2.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainParticle3 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e3.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle4 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e4.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle5 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e5.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle6 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e6.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle7 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e7.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle8 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e8.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mRainDropParticle9 = new AssetBitmapTexture(getTextureManager(), getAssets(), "gfx/e9.png",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		} catch (IOException e) {
			e.printStackTrace();
		} 

		// Each region covers the full texture it is taken from.
		this.mKrugMaliRegion = TextureRegionFactory.extractFromTexture(this.mKrugMali);
		this.mRainParticleRegion1 = TextureRegionFactory.extractFromTexture(this.mRainParticle1);
		this.mRainParticleRegion2 = TextureRegionFactory.extractFromTexture(this.mRainParticle2);
		this.mRainParticleRegion3 = TextureRegionFactory.extractFromTexture(this.mRainParticle3);
		this.mRainDropParticleRegion4 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle4);
		this.mRainDropParticleRegion5 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle5);
		this.mRainDropParticleRegion6 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle6);
		this.mRainDropParticleRegion7 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle7);
		this.mRainDropParticleRegion8 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle8);
		this.mRainDropParticleRegion9 = TextureRegionFactory.extractFromTexture(this.mRainDropParticle9);

		// load() registers each texture with the texture manager so it is uploaded for drawing.
		this.mKrugMali.load();
		this.mRainParticle1.load();
		this.mRainParticle2.load();
		this.mRainParticle3.load();
		this.mRainDropParticle4.load();
		this.mRainDropParticle5.load();
		this.mRainDropParticle6.load();
		this.mRainDropParticle7.load();
		this.mRainDropParticle8.load();
		this.mRainDropParticle9.load();

		
		// One 1100 by 1100 atlas holds every background, each placed at (0, 0), so every region
		// points at the same corner area. onResumeGame later clears the sources and adds back only
		// the chosen image at that spot. Every background image has to fit within 1100 by 1100.
		this.BackgroundTexture = new BitmapTextureAtlas(this.getTextureManager(), 1100, 1100, TextureOptions.BILINEAR);
		this.mapOfTextures = new HashMap<String, ITextureRegion>();
		// Keys and asset names use the loop index plus one: i = 0 gives key bg1 for gfx/bg1.jpg,
		// and so on up to N = MyApp.TOTAL_NUM_OF_BGDS. With N of 0 the map stays empty.
		for (int i = 0; i < MyApp.TOTAL_NUM_OF_BGDS; i++) {
			mapOfTextures.put("bg" + (i + 1), BitmapTextureAtlasTextureRegionFactory.createFromAsset(BackgroundTexture,
					this, "gfx/bg" + (i + 1) + ".jpg", 0, 0));
		}

		this.BackgroundTexture.load();

		// Tells the engine the resources are ready. onCreateScene depends on the regions and
		// mapOfTextures built above.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	// ===========================================================
	// Kreiranje engina
	// ===========================================================
	@Override
	public org.andengine.engine.Engine onCreateEngine(final EngineOptions pEngineOptions) {

		// Turns on dithering for rendering, which reduces colour banding when the surface has few
		// colour bits.
		pEngineOptions.getRenderOptions().setDithering(true);

		return new org.andengine.engine.Engine(pEngineOptions);
	}

	// ===========================================
	// Kreiranje scene
	// ===========================================
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {

		// FPS
		this.mEngine.registerUpdateHandler(new FPSLogger());

		// The FPSLogger registered just above logs the frame rate. The particle systems are built
		// here, but they are attached to the scene only in onPopulateScene.
		mScene = new Scene();

		// Kreiranje cestica

		// ===============================================================================================================

		particlesystemMaliKrugovi = new BatchedPseudoSpriteParticleSystem(this.KrugEmitterMali, this.MinBrojKrugovi,
				this.MaxBrojKrugovi, this.MaxKrugoviNaSceni, this.mKrugMaliRegion, this.getVertexBufferObjectManager());
		// GL_SRC_ALPHA with GL_ONE makes the blend additive: each particle's colour, scaled by its
		// alpha, is added to what lies behind it, so overlapping particles brighten rather than
		// cover each other. Every system in this class uses it.
		particlesystemMaliKrugovi.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Rings live 2 seconds. The two scale modifiers grow a ring from 0 to 0.3 in the first
		// second and from 0.3 to 0.5 in the second, so at 1.5 s it is at 0.4.
		particlesystemMaliKrugovi.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
		particlesystemMaliKrugovi.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 1f));
		particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(0, 1, 0f, 0.3f));
		particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(1, 2, 0.3f, 0.5f));

		// ===============================================================================================================

		particleSystemRainNajmanji = new BatchedPseudoSpriteParticleSystem(this.RainEmiter, this.MinNajmanjiRain,
				this.MaxNajmanjiRain, this.MaxBrojCesticaNajmanji, this.mRainParticleRegion1,
				this.getVertexBufferObjectManager());
		particleSystemRainNajmanji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Falling rain combines a gravity initializer with an extra Y acceleration of 11 to 13,
		// and lives 2 seconds. Its starting speed is added later by promenaParticlaRainSpeed.
		particleSystemRainNajmanji.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainNajmanji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
		particleSystemRainNajmanji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f, 0.0f,
				11.000f, 13.000f));

		// ===============================================================================================================

		particleSystemRainSrednji = new BatchedPseudoSpriteParticleSystem(this.RainEmiter, this.MinSrednjiRain,
				this.MaxSrednjiRain, this.MaxBrojCesticaSrednji, this.mRainParticleRegion2,
				this.getVertexBufferObjectManager());
		particleSystemRainSrednji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// The middle layer shares RainEmiter and the same physics as the small layer; only its
		// texture, rate and cap differ.
		particleSystemRainSrednji.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainSrednji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
		particleSystemRainSrednji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f, 0.0f,
				11.000f, 13.000f));

		// ===============================================================================================================

		particleSystemRainNajveci = new BatchedPseudoSpriteParticleSystem(this.RainEmiter, this.MinNajveciRain,
				this.MaxNajveciRain, this.MaxBrojCesticaNajveci, this.mRainParticleRegion3,
				this.getVertexBufferObjectManager());
		particleSystemRainNajveci.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// The largest layer emits fewest particles, 10 to 20 per second capped at 200. After
		// promenaParticlaRainSpeed runs, it also falls fastest in every speed setting.
		particleSystemRainNajveci.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainNajveci.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
		particleSystemRainNajveci.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f, 0.0f,
				11.000f, 13.000f));

		// ===============================================================================================================

		// ===============================================================================================================
		// Kapljice koje klize

		particleSystemRainDropKlizi4 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 2, 4, 12,
				this.mRainDropParticleRegion4, this.getVertexBufferObjectManager());
		particleSystemRainDropKlizi4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		// Sliding drops fall under gravity from random points of the full-screen emitter. They get
		// no starting speed here; promenaParticlaRainDropsSpeed adds one.
		particleSystemRainDropKlizi4.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainDropKlizi4.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
		particleSystemRainDropKlizi4.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
		// Alpha runs from 1 to 0 over the same 6 seconds as the lifetime, so a drop is fully faded
		// when it expires and half transparent at 3 s.
		particleSystemRainDropKlizi4.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

		// ===============================================================================================================

		particleSystemRainDropKlizi5 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 2, 3, 12,
				this.mRainDropParticleRegion5, this.getVertexBufferObjectManager());
		particleSystemRainDropKlizi5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

		particleSystemRainDropKlizi5.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainDropKlizi5.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
		particleSystemRainDropKlizi5.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
		particleSystemRainDropKlizi5.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));
		// ===============================================================================================================
		particleSystemRainDropKlizi6 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 1, 3, 12,
				this.mRainDropParticleRegion6, this.getVertexBufferObjectManager());
		particleSystemRainDropKlizi6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemRainDropKlizi6.addParticleInitializer(new GravityParticleInitializer<Entity>());
		particleSystemRainDropKlizi6.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
		// Layer 6 starts at a scale of 0.6 to 1, larger than the 0.3 minimum of layers 4 and 5.
		particleSystemRainDropKlizi6.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.6f, 1f));
		particleSystemRainDropKlizi6.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

		// ===============================================================================================================
		// Statski Kapljice

		particleSystemRainDropStaticni7 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 2, 8, 25,
				this.mRainDropParticleRegion7, this.getVertexBufferObjectManager());
		particleSystemRainDropStaticni7.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Static drops have no gravity or velocity initializer, so they stay where they spawn.
		// Layer 7 lives 10 s and fades over the same 10 s.
		particleSystemRainDropStaticni7.addParticleInitializer(new ExpireParticleInitializer<Entity>(10));
		particleSystemRainDropStaticni7.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
		particleSystemRainDropStaticni7.addParticleModifier(new AlphaParticleModifier<Entity>(0, 10, 1f, 0f));

		// ===============================================================================================================

		particleSystemRainDropStaticni8 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 2, 8, 25,
				this.mRainDropParticleRegion8, this.getVertexBufferObjectManager());
		particleSystemRainDropStaticni8.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		// Layer 8 lives and fades over 8 s. Layer 9 below does so over 6 s with a smaller cap of
		// 18.
		particleSystemRainDropStaticni8.addParticleInitializer(new ExpireParticleInitializer<Entity>(8));
		particleSystemRainDropStaticni8.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
		particleSystemRainDropStaticni8.addParticleModifier(new AlphaParticleModifier<Entity>(0, 8, 1f, 0f));

		// ===============================================================================================================

		particleSystemRainDropStaticni9 = new BatchedPseudoSpriteParticleSystem(this.RainDropEmiterStatic, 2, 4, 18,
				this.mRainDropParticleRegion9, this.getVertexBufferObjectManager());
		particleSystemRainDropStaticni9.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		particleSystemRainDropStaticni9.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
		particleSystemRainDropStaticni9.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
		particleSystemRainDropStaticni9.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

		// Create the Parallax background
		parallaxBackground = new ParallaxSupport(0.59607846f, 0.83137256f, 0.8627451f);

		// =======================================
		// Registruj slusanje podesavanja
		// =======================================

		mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		// onSharedPreferenceChanged has an empty body, so this call with a null key changes
		// nothing. The values are read directly below instead.
		onSharedPreferenceChanged(mPrefs, null);

		// =======================================
		// Procitaj preference
		// =======================================
		pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
		// The string resources supply the value whenever a key has never been written.
		RainBrzina = mPrefs.getString("optionRainSpeed", getString(R.string.firstRainSpeed));
		RainDensity = mPrefs.getString("optionRainDensity", getString(R.string.firstRainDensity));
		RainDropsBrzina = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
		RainDropsDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));

		// A local DisplayMetrics shadows the field here; only sirina and visina keep the result.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;

		// The sprite offset depends on which side is longer: -270 on X in portrait, -270 on Y
		// otherwise. A square screen takes the else branch here, while onCreateEngineOptions gives
		// it the portrait camera.
		if (visina > sirina) {
			// mapOfTextures.get returns null when pozadina is not one of the bg keys.
			bg = new Sprite(-270, -50, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());
		
		} else {
			bg = new Sprite(-50, -270, mapOfTextures.get(pozadina), this.getVertexBufferObjectManager());
		}

		// bg becomes the parallax layer. onAccelerationChanged later moves it through
		// setParallaxValue.
		parallaxBackground.attachParallaxEntity(new ParallaxSupport.ParallaxBackground2dEntity(0.1f, 0.1f, bg));
		// A scene background is drawn before the scene's children, so the rain and drops render
		// over bg.
		mScene.setBackground(parallaxBackground);

		this.mScene.setBackgroundEnabled(true);

		// Hands mScene to the engine, which goes on to populate it.
		pOnCreateSceneCallback.onCreateSceneFinished(mScene);

	}

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// ================================================================
		// Podmetni actore
		// =======================================================

		this.PozadinaEmiteri = new Entity();

		// All ten systems share one parent, so promenaParticlaRainDensity can hide them together
		// and onConfigurationChanged can scale and move them as one. Attach order is draw order:
		// rain layers first, then sliding drops, static drops, and rings on top.
		PozadinaEmiteri.attachChild(particleSystemRainNajmanji);
		PozadinaEmiteri.attachChild(particleSystemRainSrednji);
		PozadinaEmiteri.attachChild(particleSystemRainNajveci);

		PozadinaEmiteri.attachChild(particleSystemRainDropKlizi4);
		PozadinaEmiteri.attachChild(particleSystemRainDropKlizi5);
		PozadinaEmiteri.attachChild(particleSystemRainDropKlizi6);

		PozadinaEmiteri.attachChild(particleSystemRainDropStaticni7);
		PozadinaEmiteri.attachChild(particleSystemRainDropStaticni8);
		PozadinaEmiteri.attachChild(particleSystemRainDropStaticni9);

		PozadinaEmiteri.attachChild(particlesystemMaliKrugovi);

		// Systems become visible only once the group is on the scene.
		mScene.attachChild(PozadinaEmiteri);

		pOnPopulateSceneCallback.onPopulateSceneFinished();

	}

	@Override
	public void onResumeGame() {

		super.onResumeGame();
		
		// Preferences are reread on every resume. Because onSharedPreferenceChanged does nothing,
		// this is the point where setting changes reach the wallpaper.
		mPrefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// =======================================
		// Registruj slusanje podesavanja
		// =======================================
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(mPrefs, null);
		// =======================================
		// Procitaj preference
		// =======================================
		pozadina = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
		RainBrzina = mPrefs.getString("optionRainSpeed", getString(R.string.firstRainSpeed));
		RainDensity = mPrefs.getString("optionRainDensity", getString(R.string.firstRainDensity));
		RainDropsBrzina = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
		RainDropsDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
		// Parallax and enableParticles are read only here, not in onCreateScene.
		Parallax = mPrefs.getBoolean("optionParallax", true);

		enableParticles = mPrefs.getBoolean("optionEnableParticles", true);

		// Metrics are refreshed so sirina and visina match the current rotation.
		displayMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		sirina = displayMetrics.widthPixels;
		visina = displayMetrics.heightPixels;

		// Sensor listening follows the Parallax flag. onPauseGame always turns it off, so each
		// resume decides again.
		if (Parallax) {
			enableAccelerationSensor(this);

		} else if (!Parallax) {
			disableAccelerationSensor();
		}

		// Order matters. Each density method replaces its systems with new ones that carry no
		// speed initializer, and the speed method that follows attaches one. Running a speed
		// method first would leave the rebuilt systems without a starting velocity.
		promenaParticlaRainDensity();
		promenaParticlaRainSpeed();
		promenaParticlaRainDropsDensity();
		promenaParticlaRainDropsSpeed();

		// The background atlas is emptied and refilled with only the chosen image at (0, 0), the
		// area every region in mapOfTextures points to. The asset path is built from pozadina
		// directly, so bg3 gives gfx/bg3.jpg.
		BackgroundTexture.clearTextureAtlasSources();
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(BackgroundTexture, this, "gfx/" + pozadina + ".jpg", 0,
				0);

	}

	/**
	 * Returns the engine's result from unregistering this listener.
	 */
	protected boolean disableAccelerationSensor() {
		return mEngine.disableAccelerationSensor(this);
	}

	/**
	 * Stops accelerometer updates on every pause, whatever the Parallax setting.
	 */
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		disableAccelerationSensor();
	}

	@Override
	public void onDestroy() {
		// stopSelf and System.gc run before the superclass teardown; System.gc only requests a
		// collection.
		stopSelf();
		System.gc();
		super.onDestroy();
	}

	// =========================================================
	// Promene
	// =========================================================

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Handles rotation without rebuilding the engine. The camera shape chosen at creation,
		// recorded in MODE, stays, and the particle group and background are stretched to the
		// other aspect instead. Returning to the creation orientation resets their scale and
		// position.
		super.onConfigurationChanged(configuration);

		// MODE 0 means the camera was built 560 wide and 1000 high.
		if (MODE == 0) {
			// Ako je orijentacija portrait ali se pravi configuracija za
			// landscape

			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

				// Rerunning onCreateEngineOptions refreshes CAMERA_WIDTH, CAMERA_HEIGHT, MODE,
				// mCamera and options. The options it returns are not passed to the engine here.
				onCreateEngineOptions();

				// Both objects exist only after onCreateScene and onPopulateScene have run. Before
				// that, the service's onCreate is called again instead.
				if (PozadinaEmiteri != null && bg != null) {

					// Back in the orientation the camera was built for, a scale of 1 and position
					// (0, 0) undo any stretch from an earlier rotation.
					PozadinaEmiteri.setScale(1);

					PozadinaEmiteri.setPosition(0, 0);

					bg.setScale(1);

					displayMetrics = new DisplayMetrics();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else {
					onCreate();
				}

			}

			else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				if (PozadinaEmiteri != null && bg != null) {
					// The stretch swaps the aspect: 1000 / 560 ≈ 1.79 vertically and 560 / 1000 =
					// 0.56 horizontally, so content laid out for the 560 by 1000 camera spans a
					// landscape screen. The group is also shifted to (220, -340), while bg keeps
					// its position.
					PozadinaEmiteri.setScaleY(1.79f);
					PozadinaEmiteri.setScaleX(0.56f);
					PozadinaEmiteri.setPosition(220, -340);
					bg.setScaleY(1.79f);
					bg.setScaleX(0.56f);

					displayMetrics = new DisplayMetrics();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else {
					onCreate();
				}

			}
		}
		else if (MODE == 1) {
			// Ako je orijentacija landscape ali se pravi configuracija za
			// portrait

			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (PozadinaEmiteri != null && bg != null) {

					// This mirrors the portrait-built case: 1.79 horizontally and 0.56 vertically,
					// with the group shifted to (-400, 220).
					PozadinaEmiteri.setScaleY(0.56f);
					PozadinaEmiteri.setScaleX(1.79f);
					PozadinaEmiteri.setPosition(-400, 220);
					bg.setScaleY(0.56f);
					bg.setScaleX(1.79f);

					displayMetrics = new DisplayMetrics();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else {
					onCreate();
				}

			}

			else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// As in the portrait branch, this refreshes the camera fields and MODE without
				// handing new options to the engine.
				onCreateEngineOptions();

				if (PozadinaEmiteri != null && bg != null) {

					PozadinaEmiteri.setScale(1);

					PozadinaEmiteri.setPosition(0, 0);

					bg.setScale(1);

					displayMetrics = new DisplayMetrics();
					((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
					sirina = displayMetrics.widthPixels;
					visina = displayMetrics.heightPixels;

				} else {

					onCreate();

				}

			}
		}
	}

	// =======================================================================================================
	// =======================================================================================================


	// broj sa zadatom decimalom
	public static Float precision(int decimal, Float number) {
		// Float.toString gives the shortest decimal form, so 0.1f becomes "0.1" rather than the
		// float's exact binary value, and rounding works on the digits as printed. HALF_DOWN
		// rounds exact ties toward zero: precision(2, 0.125f) gives 0.12, while 0.126f gives 0.13.
		// A null number throws NullPointerException when it is unboxed.
		BigDecimal big = new BigDecimal(Float.toString(number));
		big = big.setScale(decimal, BigDecimal.ROUND_HALF_DOWN);

		return big.floatValue();
	}

	/**
	 * randInt(3, 5) calls nextInt(3) for 0 to 2 and adds 3, so randInt(4, 4) always returns 4.
	 * When min exceeds max, or the span overflows int, the bound is zero or negative and nextInt
	 * throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	/**
	 * Maps the default display's rotation to a label and also stores the label in orientation.
	 * getOrientation reports the same Surface.ROTATION_* values as getRotation. ROTATION_270, and
	 * any other value, falls to the default as reverse landscape.
	 */
	public String getRotation(Context context) {
		final int rotation = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
				.getOrientation();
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
		default:
			orientation = "reverse landscape";
			return "reverse landscape";
		}
	}

	/**
	 * Swaps each falling rain layer's velocity initializer for the range RainBrzina selects.
	 * Removing the stored initializer before adding keeps one speed initializer per system across
	 * repeated resumes. After promenaParticlaRainDensity has rebuilt a system, the old initializer
	 * is no longer on it, so only the add has an effect. An unmatched value changes nothing.
	 */
	void promenaParticlaRainSpeed() {

		// Matching ignores case, so Slow or FAST also select a branch.
		if (RainBrzina.equalsIgnoreCase("slow")) {

			particleSystemRainNajmanji.removeParticleInitializer(this.SmallBrzinaRain);
			SmallBrzinaRain = BrzinaSlowNajmanjiRainParticle;
			particleSystemRainNajmanji.addParticleInitializer(SmallBrzinaRain);

			particleSystemRainSrednji.removeParticleInitializer(this.MediumBrzinaRain);
			MediumBrzinaRain = BrzinaSlowSrednjiRainParticle;
			particleSystemRainSrednji.addParticleInitializer(MediumBrzinaRain);

			particleSystemRainNajveci.removeParticleInitializer(this.LargeBrzinaRain);
			LargeBrzinaRain = BrzinaSlowNajveciRainParticle;
			particleSystemRainNajveci.addParticleInitializer(LargeBrzinaRain);

		} else if (RainBrzina.equalsIgnoreCase("normal")) {

			particleSystemRainNajmanji.removeParticleInitializer(this.SmallBrzinaRain);
			SmallBrzinaRain = BrzinaMediumNajmanjiRainParticle;
			particleSystemRainNajmanji.addParticleInitializer(SmallBrzinaRain);

			particleSystemRainSrednji.removeParticleInitializer(this.MediumBrzinaRain);
			MediumBrzinaRain = BrzinaMediumSrednjiRainParticle;
			particleSystemRainSrednji.addParticleInitializer(MediumBrzinaRain);

			particleSystemRainNajveci.removeParticleInitializer(this.LargeBrzinaRain);
			LargeBrzinaRain = BrzinaMediumNajveciRainParticle;
			particleSystemRainNajveci.addParticleInitializer(LargeBrzinaRain);

		} else if (RainBrzina.equalsIgnoreCase("fast")) {

			particleSystemRainNajmanji.removeParticleInitializer(this.SmallBrzinaRain);
			SmallBrzinaRain = BrzinaFastNajmanjiRainParticle;
			particleSystemRainNajmanji.addParticleInitializer(SmallBrzinaRain);

			particleSystemRainSrednji.removeParticleInitializer(this.MediumBrzinaRain);
			MediumBrzinaRain = BrzinaFastSrednjiRainParticle;
			particleSystemRainSrednji.addParticleInitializer(MediumBrzinaRain);

			particleSystemRainNajveci.removeParticleInitializer(this.LargeBrzinaRain);
			LargeBrzinaRain = BrzinaFastNajveciRainParticle;
			particleSystemRainNajveci.addParticleInitializer(LargeBrzinaRain);

		}

	}

	/**
	 * Rebuilds the three falling rain layers and the ring system with the rates and caps
	 * RainDensity selects. Each system is detached, disposed and replaced by a new one.
	 * PozadinaEmiteri must already exist, as set by onPopulateScene; only the visibility line
	 * checks for null. An unmatched value leaves the systems as they are.
	 */
	void promenaParticlaRainDensity() {

				// Hides or shows all ten systems at once through their shared parent.
				if (PozadinaEmiteri != null)
				PozadinaEmiteri.setVisible(enableParticles);

				// Low density: small rain 10 to 15 per second capped at 200, middle 5 to 10 capped
				// at 100, large 3 to 6 capped at 60, and rings 6 to 15 capped at 20.
				if (RainDensity.equalsIgnoreCase("low")) {
					PozadinaEmiteri.detachChild(particleSystemRainNajmanji);
					particleSystemRainNajmanji.dispose();

					MinNajmanjiRain = 10;
					MaxNajmanjiRain = 15;
					MaxBrojCesticaNajmanji = 200;

					// Rebuilt with the same gravity, 2 s life and 11 to 13 acceleration as in
					// onCreateScene; only the rate and cap differ.
					particleSystemRainNajmanji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajmanjiRain,
							MaxNajmanjiRain, MaxBrojCesticaNajmanji, mRainParticleRegion1,
							this.getVertexBufferObjectManager());
					particleSystemRainNajmanji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajmanji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajmanji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajmanji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					// attachChild appends, so each rebuilt layer moves to the end of the draw
					// order. Starting from onPopulateScene's order, after both density methods
					// match a branch the children run: static drops 7 to 9, rain small, middle and
					// large, rings, then sliding drops 4 to 6.
					PozadinaEmiteri.attachChild(particleSystemRainNajmanji);

					MinSrednjiRain = 5;
					MaxSrednjiRain = 10;
					MaxBrojCesticaSrednji = 100;

					PozadinaEmiteri.detachChild(particleSystemRainSrednji);
					particleSystemRainSrednji.dispose();

					particleSystemRainSrednji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinSrednjiRain,
							MaxSrednjiRain, MaxBrojCesticaSrednji, mRainParticleRegion2,
							this.getVertexBufferObjectManager());
					particleSystemRainSrednji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainSrednji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainSrednji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainSrednji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					PozadinaEmiteri.attachChild(particleSystemRainSrednji);

					MinNajveciRain = 3;
					MaxNajveciRain = 6;
					MaxBrojCesticaNajveci = 60;

					PozadinaEmiteri.detachChild(particleSystemRainNajveci);
					particleSystemRainNajveci.dispose();

					particleSystemRainNajveci = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajveciRain,
							MaxNajveciRain, MaxBrojCesticaNajveci, mRainParticleRegion3,
							this.getVertexBufferObjectManager());
					particleSystemRainNajveci.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajveci.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajveci.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajveci.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));
					PozadinaEmiteri.attachChild(particleSystemRainNajveci);

					// ============================================================

					MinBrojKrugovi = 6;
					MaxBrojKrugovi = 15;
					MaxKrugoviNaSceni = 20;

					PozadinaEmiteri.detachChild(particlesystemMaliKrugovi);
					particlesystemMaliKrugovi.dispose();

					particlesystemMaliKrugovi = new BatchedPseudoSpriteParticleSystem(this.KrugEmitterMali,
							this.MinBrojKrugovi, this.MaxBrojKrugovi, this.MaxKrugoviNaSceni, this.mKrugMaliRegion,
							this.getVertexBufferObjectManager());
					particlesystemMaliKrugovi.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particlesystemMaliKrugovi.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particlesystemMaliKrugovi.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(0, 1, 0f, 0.3f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(1, 2, 0.3f, 0.6f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(0, 1, 1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(1, 2, 1f, 0));

					PozadinaEmiteri.attachChild(particlesystemMaliKrugovi);


				} else if (RainDensity.equalsIgnoreCase("normal")) {
					// Normal density: small rain 45 to 50 per second capped at 600, middle 20 to
					// 30 capped at 400, large 5 to 10 capped at 100, and rings 20 to 30 capped at
					// 60.
					PozadinaEmiteri.detachChild(particleSystemRainNajmanji);
					particleSystemRainNajmanji.dispose();

					MinNajmanjiRain = 45;
					MaxNajmanjiRain = 50;
					MaxBrojCesticaNajmanji = 600;

					particleSystemRainNajmanji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajmanjiRain,
							MaxNajmanjiRain, MaxBrojCesticaNajmanji, mRainParticleRegion1,
							this.getVertexBufferObjectManager());
					particleSystemRainNajmanji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajmanji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajmanji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajmanji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					PozadinaEmiteri.attachChild(particleSystemRainNajmanji);

					MinSrednjiRain = 20;
					MaxSrednjiRain = 30;
					MaxBrojCesticaSrednji = 400;

					PozadinaEmiteri.detachChild(particleSystemRainSrednji);
					particleSystemRainSrednji.dispose();

					particleSystemRainSrednji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinSrednjiRain,
							MaxSrednjiRain, MaxBrojCesticaSrednji, mRainParticleRegion2,
							this.getVertexBufferObjectManager());
					particleSystemRainSrednji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainSrednji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainSrednji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainSrednji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					PozadinaEmiteri.attachChild(particleSystemRainSrednji);

					MinNajveciRain = 5;
					MaxNajveciRain = 10;
					MaxBrojCesticaNajveci = 100;

					PozadinaEmiteri.detachChild(particleSystemRainNajveci);
					particleSystemRainNajveci.dispose();

					particleSystemRainNajveci = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajveciRain,
							MaxNajveciRain, MaxBrojCesticaNajveci, mRainParticleRegion3,
							this.getVertexBufferObjectManager());
					particleSystemRainNajveci.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajveci.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajveci.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajveci.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));
					PozadinaEmiteri.attachChild(particleSystemRainNajveci);

					// ============================================================

					MinBrojKrugovi = 20;
					MaxBrojKrugovi = 30;
					MaxKrugoviNaSceni = 60;

					PozadinaEmiteri.detachChild(particlesystemMaliKrugovi);
					particlesystemMaliKrugovi.dispose();

					particlesystemMaliKrugovi = new BatchedPseudoSpriteParticleSystem(this.KrugEmitterMali,
							this.MinBrojKrugovi, this.MaxBrojKrugovi, this.MaxKrugoviNaSceni, this.mKrugMaliRegion,
							this.getVertexBufferObjectManager());
					particlesystemMaliKrugovi.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					// Rings now live 1.5 s while alpha runs from 1 at 1 s toward -1 at 2 s. At
					// expiry, halfway through that span, alpha is 1 + (-2 × 0.5) = 0, so a ring
					// fades out over half a second and never reaches the negative range. Its scale
					// at expiry is 0.45.
					particlesystemMaliKrugovi.addParticleInitializer(new ExpireParticleInitializer<Entity>(1.5f));
					particlesystemMaliKrugovi.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(0, 1, 0f, 0.3f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(1, 2, 0.3f, 0.6f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(0, 1, 1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(1, 2, 1f, -1f));

					PozadinaEmiteri.attachChild(particlesystemMaliKrugovi);


				} else if (RainDensity.equalsIgnoreCase("high")) {
					// High density: small rain 90 to 100 per second capped at 900, middle 40 to 60
					// capped at 600, large 20 to 40 capped at 300, and rings 70 to 100 capped at
					// 200. At 100 rings per second with a 1.5 s life, about 150 are alive at once.
					PozadinaEmiteri.detachChild(particleSystemRainNajmanji);
					particleSystemRainNajmanji.dispose();
					MinNajmanjiRain = 90;
					MaxNajmanjiRain = 100;
					MaxBrojCesticaNajmanji = 900;

					particleSystemRainNajmanji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajmanjiRain,
							MaxNajmanjiRain, MaxBrojCesticaNajmanji, mRainParticleRegion1,
							this.getVertexBufferObjectManager());
					particleSystemRainNajmanji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajmanji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajmanji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajmanji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					PozadinaEmiteri.attachChild(particleSystemRainNajmanji);

					MinSrednjiRain = 40;
					MaxSrednjiRain = 60;
					MaxBrojCesticaSrednji = 600;

					PozadinaEmiteri.detachChild(particleSystemRainSrednji);
					particleSystemRainSrednji.dispose();

					particleSystemRainSrednji = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinSrednjiRain,
							MaxSrednjiRain, MaxBrojCesticaSrednji, mRainParticleRegion2,
							this.getVertexBufferObjectManager());
					particleSystemRainSrednji.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainSrednji.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainSrednji.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainSrednji.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));

					PozadinaEmiteri.attachChild(particleSystemRainSrednji);

					MinNajveciRain = 20;
					MaxNajveciRain = 40;
					MaxBrojCesticaNajveci = 300;

					PozadinaEmiteri.detachChild(particleSystemRainNajveci);
					particleSystemRainNajveci.dispose();

					particleSystemRainNajveci = new BatchedPseudoSpriteParticleSystem(RainEmiter, MinNajveciRain,
							MaxNajveciRain, MaxBrojCesticaNajveci, mRainParticleRegion3,
							this.getVertexBufferObjectManager());
					particleSystemRainNajveci.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					particleSystemRainNajveci.addParticleInitializer(new GravityParticleInitializer<Entity>());
					particleSystemRainNajveci.addParticleInitializer(new ExpireParticleInitializer<Entity>(2));
					particleSystemRainNajveci.addParticleInitializer(new AccelerationParticleInitializer<Entity>(0.0f,
							0.0f, 11.000f, 13.000f));
					PozadinaEmiteri.attachChild(particleSystemRainNajveci);

					// ============================================================

					MinBrojKrugovi = 70;
					MaxBrojKrugovi = 100;
					MaxKrugoviNaSceni = 200;

					PozadinaEmiteri.detachChild(particlesystemMaliKrugovi);
					particlesystemMaliKrugovi.dispose();

					particlesystemMaliKrugovi = new BatchedPseudoSpriteParticleSystem(this.KrugEmitterMali,
							this.MinBrojKrugovi, this.MaxBrojKrugovi, this.MaxKrugoviNaSceni, this.mKrugMaliRegion,
							this.getVertexBufferObjectManager());
					particlesystemMaliKrugovi.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
					// Uses the same 1.5 s fade as normal density with a larger scale range: 0 to
					// 0.4 in the first second, then toward 0.7, giving 0.55 at expiry.
					particlesystemMaliKrugovi.addParticleInitializer(new ExpireParticleInitializer<Entity>(1.5f));
					particlesystemMaliKrugovi.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(0, 1, 0f, 0.4f));
					particlesystemMaliKrugovi.addParticleModifier(new ScaleParticleModifier<Entity>(1, 2, 0.4f, 0.7f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(0, 1, 1f, 1f));
					particlesystemMaliKrugovi.addParticleModifier(new AlphaParticleModifier<Entity>(1, 2, 1f, -1f));

					PozadinaEmiteri.attachChild(particlesystemMaliKrugovi);

				}

	}

	/**
	 * Performs the same remove-then-add swap as promenaParticlaRainSpeed on the three sliding drop
	 * layers, driven by RainDropsBrzina. Static layers 7 to 9 never get a velocity. It must run
	 * after promenaParticlaRainDropsDensity, because that method replaces the sliding systems with
	 * ones that have no velocity initializer.
	 */
	void promenaParticlaRainDropsSpeed() {

		if (RainDropsBrzina.equalsIgnoreCase("slow")) {

			particleSystemRainDropKlizi4.removeParticleInitializer(this.SmallBrzinaRainDrops);
			SmallBrzinaRainDrops = BrzinaSlowRainDrops4Particle;
			particleSystemRainDropKlizi4.addParticleInitializer(SmallBrzinaRainDrops);

			particleSystemRainDropKlizi5.removeParticleInitializer(this.MediumBrzinaRainDrops);
			MediumBrzinaRainDrops = BrzinaSlowRainDrops5Particle;
			particleSystemRainDropKlizi5.addParticleInitializer(MediumBrzinaRainDrops);

			particleSystemRainDropKlizi6.removeParticleInitializer(this.LargeBrzinaRainDrops);
			LargeBrzinaRainDrops = BrzinaSlowRainDrops6Particle;
			particleSystemRainDropKlizi6.addParticleInitializer(LargeBrzinaRainDrops);

		} else if (RainDropsBrzina.equalsIgnoreCase("normal")) {

			particleSystemRainDropKlizi4.removeParticleInitializer(this.SmallBrzinaRainDrops);
			SmallBrzinaRainDrops = BrzinaMediumRainDrops4Particle;
			particleSystemRainDropKlizi4.addParticleInitializer(SmallBrzinaRainDrops);

			particleSystemRainDropKlizi5.removeParticleInitializer(this.MediumBrzinaRainDrops);
			MediumBrzinaRainDrops = BrzinaMediumRainDrops5Particle;
			particleSystemRainDropKlizi5.addParticleInitializer(MediumBrzinaRainDrops);

			particleSystemRainDropKlizi6.removeParticleInitializer(this.LargeBrzinaRainDrops);
			LargeBrzinaRainDrops = BrzinaMediumRainDrops6Particle;
			particleSystemRainDropKlizi6.addParticleInitializer(LargeBrzinaRainDrops);

		} else if (RainDropsBrzina.equalsIgnoreCase("fast")) {

			particleSystemRainDropKlizi4.removeParticleInitializer(this.SmallBrzinaRainDrops);
			SmallBrzinaRainDrops = BrzinaFastRainDrops4Particle;
			particleSystemRainDropKlizi4.addParticleInitializer(SmallBrzinaRainDrops);

			particleSystemRainDropKlizi5.removeParticleInitializer(this.MediumBrzinaRainDrops);
			MediumBrzinaRainDrops = BrzinaFastRainDrops5Particle;
			particleSystemRainDropKlizi5.addParticleInitializer(MediumBrzinaRainDrops);

			particleSystemRainDropKlizi6.removeParticleInitializer(this.LargeBrzinaRainDrops);
			LargeBrzinaRainDrops = BrzinaFastRainDrops6Particle;
			particleSystemRainDropKlizi6.addParticleInitializer(LargeBrzinaRainDrops);

		}

	}

	/**
	 * Rebuilds the three sliding drop layers with the rates and caps RainDropsDensity selects.
	 * Every branch keeps gravity, the 6 s life and the matching 6 s fade, and static layers 7 to 9
	 * are left alone. PozadinaEmiteri must exist, as set by onPopulateScene.
	 */
	void promenaParticlaRainDropsDensity() {

		// Low gives 1 to 2 drops per second per layer with a cap of 6. Normal gives 2 to 4, 2 to 3
		// and 1 to 3 with a cap of 12, and high gives 4 to 6 with a cap of 18 for all three
		// layers.
		if (RainDropsDensity.equalsIgnoreCase("low")) {
			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi4);
			particleSystemRainDropKlizi4.dispose();

			MinRainDrops4 = 1;
			MaxRainDrops4 = 2;
			MaxBrojCesticaRainDrops4 = 6;

			particleSystemRainDropKlizi4 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops4,
					MaxRainDrops4, MaxBrojCesticaRainDrops4, mRainDropParticleRegion4,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi4.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi4.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi4.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi4.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi4);

			MinRainDrops5 = 1;
			MaxRainDrops5 = 2;
			MaxBrojCesticaRainDrops5 = 6;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi5);
			particleSystemRainDropKlizi5.dispose();

			particleSystemRainDropKlizi5 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops5,
					MaxRainDrops5, MaxBrojCesticaRainDrops5, mRainDropParticleRegion5,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi5.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi5.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi5.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi5.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi5);

			MinRainDrops6 = 1;
			MaxRainDrops6 = 2;
			MaxBrojCesticaRainDrops6 = 6;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi6);
			particleSystemRainDropKlizi6.dispose();

			particleSystemRainDropKlizi6 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops6,
					MaxRainDrops6, MaxBrojCesticaRainDrops6, mRainDropParticleRegion6,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			particleSystemRainDropKlizi6.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi6.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi6.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.6f, 1f));
			particleSystemRainDropKlizi6.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi6);


		} else if (RainDropsDensity.equalsIgnoreCase("normal")) {

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi4);
			particleSystemRainDropKlizi4.dispose();

			MinRainDrops4 = 2;
			MaxRainDrops4 = 4;
			MaxBrojCesticaRainDrops4 = 12;

			particleSystemRainDropKlizi4 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops4,
					MaxRainDrops4, MaxBrojCesticaRainDrops4, mRainDropParticleRegion4,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi4.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi4.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi4.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi4.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi4);

			MinRainDrops5 = 2;
			MaxRainDrops5 = 3;
			MaxBrojCesticaRainDrops5 = 12;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi5);
			particleSystemRainDropKlizi5.dispose();

			particleSystemRainDropKlizi5 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops5,
					MaxRainDrops5, MaxBrojCesticaRainDrops5, mRainDropParticleRegion5,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi5.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi5.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi5.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi5.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi5);

			MinRainDrops6 = 1;
			MaxRainDrops6 = 3;
			MaxBrojCesticaRainDrops6 = 12;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi6);
			particleSystemRainDropKlizi6.dispose();

			particleSystemRainDropKlizi6 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops6,
					MaxRainDrops6, MaxBrojCesticaRainDrops6, mRainDropParticleRegion6,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			particleSystemRainDropKlizi6.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi6.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi6.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.6f, 1f));
			particleSystemRainDropKlizi6.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi6);


		} else if (RainDropsDensity.equalsIgnoreCase("high")) {

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi4);
			particleSystemRainDropKlizi4.dispose();

			MinRainDrops4 = 4;
			MaxRainDrops4 = 6;
			MaxBrojCesticaRainDrops4 = 18;

			particleSystemRainDropKlizi4 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops4,
					MaxRainDrops4, MaxBrojCesticaRainDrops4, mRainDropParticleRegion4,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi4.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi4.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi4.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi4.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi4.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi4);

			MinRainDrops5 = 4;
			MaxRainDrops5 = 6;
			MaxBrojCesticaRainDrops5 = 18;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi5);
			particleSystemRainDropKlizi5.dispose();

			particleSystemRainDropKlizi5 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops5,
					MaxRainDrops5, MaxBrojCesticaRainDrops5, mRainDropParticleRegion5,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi5.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

			particleSystemRainDropKlizi5.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi5.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi5.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.3f, 1f));
			particleSystemRainDropKlizi5.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi5);

			MinRainDrops6 = 4;
			MaxRainDrops6 = 6;
			MaxBrojCesticaRainDrops6 = 18;

			PozadinaEmiteri.detachChild(particleSystemRainDropKlizi6);
			particleSystemRainDropKlizi6.dispose();

			particleSystemRainDropKlizi6 = new BatchedPseudoSpriteParticleSystem(RainDropEmiterStatic, MinRainDrops6,
					MaxRainDrops6, MaxBrojCesticaRainDrops6, mRainDropParticleRegion6,
					this.getVertexBufferObjectManager());
			particleSystemRainDropKlizi6.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
			particleSystemRainDropKlizi6.addParticleInitializer(new GravityParticleInitializer<Entity>());
			particleSystemRainDropKlizi6.addParticleInitializer(new ExpireParticleInitializer<Entity>(6));
			particleSystemRainDropKlizi6.addParticleInitializer(new ScaleParticleInitializer<Entity>(0.6f, 1f));
			particleSystemRainDropKlizi6.addParticleModifier(new AlphaParticleModifier<Entity>(0, 6, 1f, 0f));

			PozadinaEmiteri.attachChild(particleSystemRainDropKlizi6);

		}
	}

	/**
	 * Turns a tilt reading into a background parallax offset. In portrait the sensor X and Y map
	 * across directly; under every other label, including reverse portrait, they are swapped,
	 * because only the exact string portrait matches.
	 */
	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		pAccelerationData.setAccuracy(1);
		// Rotation is queried on every sensor event, so the axis mapping follows the current
		// screen rotation.
		orientation = getRotation(this);
		if (orientation.equalsIgnoreCase("portrait")) {
			// Readings pass through precision, so 0.1234 becomes 0.12.
			pomerajX = precision(2, pAccelerationData.getX());
			pomerajY = precision(2, pAccelerationData.getY());
		} else {
			pomerajX = precision(2, pAccelerationData.getY());
			pomerajY = precision(2, pAccelerationData.getX());
		}

		// Taken together, the four clauses require both |X| and |Y| to exceed 0.15. A reading of X
		// 0.2 with Y 0.1 is ignored, as is any tilt along a single axis. An ignored reading leaves
		// the parallax and the stored previous pair unchanged.
		if ((pomerajX > 0.15f && pomerajY > 0.15f) || (pomerajX > 0.15f && pomerajY < -0.15f)
				|| (pomerajX < -0.15f && pomerajY < -0.15f) || (pomerajX < -0.15f && pomerajY > 0.15f)) {
			// The offset is the sum of this and the previous accepted reading, times 17. A
			// previous pair of (0.1, 0.1) and a current pair of (0.3, -0.2) give (0.4 × 17, -0.1 ×
			// 17) = (6.8, -1.7).
			parallaxBackground.setParallaxValue((pomerajXPrethodni + pomerajX) * 17f, (pomerajYPrethodni + pomerajY)
					* 17f);
			// Stored for the next call; only accepted readings are remembered.
			pomerajXPrethodni = pomerajX;
			pomerajYPrethodni = pomerajY;
		}
	}

	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
	}

	/**
	 * Its body is empty, so preference edits take effect only when onResumeGame reads the values
	 * again.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

}
