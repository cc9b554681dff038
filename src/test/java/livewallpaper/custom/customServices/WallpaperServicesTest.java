/*
 * Runs every test once for each of the four wallpaper services and then reads back their state.
 * That state is the scene's single group of particle layers, the background sprite in the
 * service's bg field, the camera and screen orientation in the engine options, and the registered
 * sensor listeners. Options are written to the shared preferences that HomeActivity names. Tilts
 * are accelerometer events sent to whatever listener is registered, and turns are configurations
 * handed straight to the service.
 */
package livewallpaper.custom.customServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedPseudoSpriteParticleSystem;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import livewallpaper.screens.HomeActivity;

/**
 * Jobs 11-14: each live wallpaper run as the wallpaper host runs it (service, engine created,
 * engine shown), then shown again with changed options, tilted and turned.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperServicesTest {

    /**
     * Each test runs once per pair, and the first item becomes the label in the test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> services() {
        return Arrays.asList(new Object[][] {{"Snow", SnowWallpaperService.class}, {"Rain", RainWallpaperService.class},
                {"Clover", CloverWallpaperService.class}, {"Random", RandomWallpaperService.class}});
    }

    @ParameterizedRobolectricTestRunner.Parameter(0)
    public String name;
    @ParameterizedRobolectricTestRunner.Parameter(1)
    public Class<? extends TouchLiveWallpaperService> serviceClass;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The accelerometer made here is added to the sensor manager before each test, so a service
     * asking for one finds it and the test can send events to the listener it registers.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private TouchLiveWallpaperService service;
    private WallpaperService.Engine engine;

    @Before
    public void addAccelerometer() {
        shadowOf(sensors).addSensor(accelerometer);
    }

    private boolean rain() {
        return serviceClass == RainWallpaperService.class;
    }

    /** The keys of the speed or density option: rain has one for the rain and one for the drops. */
    private String[] keys(String option) {
        // An option is saved under every returned key, so rain's two kinds of layer change
        // together.
        return rain() ? new String[] {"optionRain" + option, "optionRainDrops" + option}
                : new String[] {"optionSnow" + option};
    }

    private void save(Object value, String... keys) {
        SharedPreferences.Editor editor =
                app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
    }

    /** The wallpaper host's part: create the service and its engine, then show it. */
    private void start() {
        // setupService creates the service, so its onCreate has run before the engine is asked
        // for.
        service = Robolectric.setupService(serviceClass);
        engine = service.onCreateEngine();
        // Engine creation builds the AndEngine engine and its scene, and showing the engine starts
        // it.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
    }

    private void showAgain() {
        // Hiding and then showing goes through onPauseGame and onResumeGame; that is the point
        // where these tests expect saved options to take effect.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
    }

    private Sprite background() throws Exception {
        // The field is looked up on the concrete service class without setAccessible, so it must
        // be declared there and must not be private for this package to read it.
        return (Sprite) serviceClass.getDeclaredField("bg").get(service);
    }

    private Entity layerGroup() {
        // The scene must hold exactly one child, the layer group, so the background sprite is not
        // a direct child of the scene.
        assertEquals(1, service.mEngine.getScene().getChildCount());
        return service.mEngine.getScene().getChildByIndex(0);
    }

    /** The particle layers by texture, which a layer keeps when density rebuilds it. */
    private Map<ITextureRegion, BatchedPseudoSpriteParticleSystem> layersByTexture() {
        Map<ITextureRegion, BatchedPseudoSpriteParticleSystem> byTexture = new HashMap<>();
        Entity group = layerGroup();
        for (int i = 0; i < group.getChildCount(); i++) {
            BatchedPseudoSpriteParticleSystem layer = (BatchedPseudoSpriteParticleSystem) group.getChildByIndex(i);
            byTexture.put(layer.getTextureRegion(), layer);
        }
        // Rain has ten distinct textures and the others eight; two layers sharing a texture would
        // collapse into one entry and fail this count.
        assertEquals(rain() ? 10 : 8, byTexture.size());
        return byTexture;
    }

    /** The velocity of each moving layer, by texture; no layer may hold two. */
    private Map<ITextureRegion, VelocityParticleInitializer<?>> velocities() {
        Map<ITextureRegion, VelocityParticleInitializer<?>> byTexture = new HashMap<>();
        for (BatchedPseudoSpriteParticleSystem layer : layersByTexture().values()) {
            for (Object initializer : layer.getParticleInitializers()) {
                if (initializer instanceof VelocityParticleInitializer) {
                    // put returns the earlier value, so a non-null result means one layer carries
                    // two velocity initializers.
                    assertNull(byTexture.put(layer.getTextureRegion(), (VelocityParticleInitializer<?>) initializer));
                }
            }
        }
        return byTexture;
    }

    private static float verticalSpeed(VelocityParticleInitializer<?> velocity) {
        return Math.max(Math.abs(velocity.getMinY()), Math.abs(velocity.getMaxY()));
    }

    /** The one image left on the background atlas. */
    private String backgroundImage() throws Exception {
        List<BitmapTextureAtlas.Source> sources =
                ((BitmapTextureAtlas) background().getTextureRegion().getTexture()).getTextureAtlasSources();
        // Switching the background must replace the atlas source, not add a second one.
        assertEquals(1, sources.size());
        return sources.get(0).getAssetPath();
    }

    private void tilt(float x, float y) {
        // z is 9.8, about gravity, while x and y carry the tilt being tested.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 9.8f}).build());
    }

    private void turnTo(int orientation) {
        // Copies the current configuration so that only the orientation differs.
        Configuration configuration = new Configuration(service.getResources().getConfiguration());
        configuration.orientation = orientation;
        service.onConfigurationChanged(configuration);
    }

    private static void assertAt(Entity entity, float x, float y) {
        assertEquals(x, entity.getX(), 1e-3f);
        assertEquals(y, entity.getY(), 1e-3f);
    }

    private void assertEngine(ScreenOrientation orientation, Float... camera) {
        Camera actual = service.mEngine.getEngineOptions().getCamera();
        assertEquals(orientation, service.mEngine.getEngineOptions().getScreenOrientation());
        assertEquals(Arrays.asList(camera),
                Arrays.asList(actual.getX(), actual.getY(), actual.getWidth(), actual.getHeight()));
    }

    /** The layer group and the background scaled alike, and the group moved to (x, y). */
    private void assertTurned(float scaleX, float scaleY, float x, float y) throws Exception {
        for (Entity entity : Arrays.asList(layerGroup(), background())) {
            assertEquals(Arrays.asList(scaleX, scaleY), Arrays.asList(entity.getScaleX(), entity.getScaleY()));
        }
        assertAt(layerGroup(), x, y);
    }

    @Test
    public void runsFromTheHostWithItsLayersAndTheSavedBackground() throws Exception {
        // The background is saved before start, so it must be read when the engine is first built.
        save("bg4", "optionBackground");
        start();

        assertTrue(service.mEngine.isRunning());
        assertEngine(ScreenOrientation.PORTRAIT_SENSOR, 220f, 0f, 560f, 1000f);
        for (BatchedPseudoSpriteParticleSystem layer : layersByTexture().values()) {
            assertTrue("texture read from gfx/", layer.getTextureRegion().getWidth() > 0);
        }
        Map<?, ?> backgrounds = (Map<?, ?>) serviceClass.getDeclaredField("mapOfTextures").get(service);
        // mapOfTextures is read from the service class, and the sprite must show the very region
        // stored there for bg4.
        assertSame(backgrounds.get("bg4"), background().getTextureRegion());
        assertEquals("gfx/bg4.jpg", backgroundImage());
        // With no tilt yet, the sprite stands at its base place, -270 and -50.
        assertAt(background(), -270, -50);
        // optionParallax was never saved here, and one accelerometer listener is still registered.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void speedAndDensityApplyWhenShownAgain() {
        start();
        // Speed and density change in separate steps with a show between them, so each map below
        // is taken after a single change.
        save("slow", keys("Speed"));
        save("low", keys("Density"));
        showAgain();
        Map<ITextureRegion, VelocityParticleInitializer<?>> slow = velocities();
        Map<ITextureRegion, BatchedPseudoSpriteParticleSystem> low = layersByTexture();
        save("fast", keys("Speed"));
        showAgain();
        Map<ITextureRegion, VelocityParticleInitializer<?>> fast = velocities();
        save("high", keys("Density"));
        showAgain();
        Map<ITextureRegion, BatchedPseudoSpriteParticleSystem> current = layersByTexture();
        for (BatchedPseudoSpriteParticleSystem layer : low.values()) {
            // A layer from the low-density build must be disposed exactly when it is no longer in
            // the group, and kept otherwise.
            assertEquals("only a replaced layer is disposed", !current.containsValue(layer), layer.isDisposed());
        }

        assertEquals(slow.keySet(), fast.keySet());
        // At least six textures have a moving layer, so the speed comparison covers more than one
        // layer.
        assertTrue(fast.size() >= 6);
        for (ITextureRegion texture : fast.keySet()) {
            assertTrue("fast outruns slow", verticalSpeed(fast.get(texture)) > verticalSpeed(slow.get(texture)));
        }
        assertEquals("rebuilt layers keep the speed", fast, velocities());
        int lowTotal = 0;
        int highTotal = 0;
        for (Map.Entry<ITextureRegion, BatchedPseudoSpriteParticleSystem> high : layersByTexture().entrySet()) {
            int lowCap = low.get(high.getKey()).getParticlesMaximum();
            // No layer may lose capacity, and the total must grow, so at least one layer gains.
            assertTrue(high.getValue().getParticlesMaximum() >= lowCap);
            lowTotal += lowCap;
            highTotal += high.getValue().getParticlesMaximum();
        }
        assertTrue(highTotal > lowTotal);
    }

    @Test
    public void savedBackgroundAndParticlesOptionApplyWhenShownAgain() throws Exception {
        start();
        save("bg7", "optionBackground");
        // optionEnableParticles false hides the layer group without removing it, since layerGroup
        // still finds its one child.
        save(false, "optionEnableParticles");
        showAgain();
        assertEquals("gfx/bg7.jpg", backgroundImage());
        assertFalse(layerGroup().isVisible());

        save(true, "optionEnableParticles");
        showAgain();
        assertTrue(layerGroup().isVisible());
    }

    @Test
    public void onlyTiltPastTheDeadZoneOnBothAxesMovesTheBackgroundAlongTheDisplay() throws Exception {
        start();
        // None of the first three readings moves the sprite: 0.1 on both axes, 1 on x with 0.1 on
        // y, and 0.155 on both. A pass on one axis alone is not enough.
        tilt(0.1f, 0.1f);
        tilt(1f, 0.1f);
        tilt(0.155f, -0.155f); // rounds to 0.15 on both axes, still inside
        assertAt(background(), -270, -50);

        tilt(0.3f, -0.2f); // (0 + 0.3) * 17 * 0.1, (0 - 0.2) * 17 * 0.1
        // 0.3 * 1.7 = 0.51 and -0.2 * 1.7 = -0.34, added to the base place -270, -50.
        assertAt(background(), -269.49f, -50.34f);
        tilt(0.5f, -0.4f); // adds the last reading that passed
        // (0.3 + 0.5) * 1.7 = 1.36 and (-0.2 - 0.4) * 1.7 = -1.02, giving -268.64 and -51.02.
        assertAt(background(), -268.64f, -51.02f);

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        tilt(0.2f, 0.6f); // a turned display swaps the axes: (0.5 + 0.6) * 1.7, (-0.4 + 0.2) * 1.7
        // 1.1 * 1.7 = 1.87 and -0.2 * 1.7 = -0.34 from the base place give -268.13 and -50.34.
        assertAt(background(), -268.13f, -50.34f);
    }

    @Test
    public void parallaxOffKeepsTheSensorOffAndOnStartsItWhileShown() throws Exception {
        save(false, "optionParallax");
        start();
        // With parallax off at start, no accelerometer listener is registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        save(true, "optionParallax");
        showAgain();
        tilt(0.3f, 0.3f);
        // The sprite has left its base x, so the listener added on the new show is live.
        assertNotEquals(-270f, background().getX(), 1e-3f);
        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void turningAPortraitStartToLandscapeRescalesAndBackRestores() throws Exception {
        start();
        turnTo(Configuration.ORIENTATION_LANDSCAPE);
        // 0.56 is 560/1000 and 1.79 is 1000/560 to two places: the camera's sides swapped.
        assertTurned(0.56f, 1.79f, 220, -340);
        turnTo(Configuration.ORIENTATION_PORTRAIT);
        assertTurned(1, 1, 0, 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenStartsLandscapeAndTurningToPortraitRescales() throws Exception {
        start();
        // A landscape start swaps the camera to 1000 by 560 placed at y 220, and the base place
        // becomes -50, -270.
        assertEngine(ScreenOrientation.LANDSCAPE_SENSOR, 0f, 220f, 1000f, 560f);
        assertAt(background(), -50, -270);

        turnTo(Configuration.ORIENTATION_PORTRAIT);
        // The scales are the landscape ones inverted, and the group moves to -400, 220.
        assertTurned(1.79f, 0.56f, -400, 220);
        turnTo(Configuration.ORIENTATION_LANDSCAPE);
        assertTurned(1, 1, 0, 0);
    }
}
