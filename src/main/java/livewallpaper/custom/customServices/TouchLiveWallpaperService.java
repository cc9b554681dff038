package livewallpaper.custom.customServices;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

/**
 * Base of the wallpaper services. It runs the AndEngine game steps of IGameInterface inside a
 * live wallpaper: when the wallpaper engine is created it builds the AndEngine engine and then
 * creates the resources, the scene and the populated scene, in that order. Showing the
 * wallpaper resumes the game and hiding it pauses it.
 *
 * Inside this class the inherited name Engine means WallpaperService.Engine, so the AndEngine
 * engine is always written out in full.
 */
public abstract class TouchLiveWallpaperService extends WallpaperService implements IGameInterface {

    /**
     * This stays null until a wallpaper engine's onCreate runs createGame. The getters and
     * enableAccelerationSensor throw NullPointerException before that.
     */
    protected org.andengine.engine.Engine mEngine;

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }

    protected boolean enableAccelerationSensor(IAccelerationListener pAccelerationListener) {
        return mEngine.enableAccelerationSensor(this, pAccelerationListener);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new GameWallpaperEngine();
    }

    /**
     * Starts the AndEngine engine. Subclasses call this first.
     */
    @Override
    public void onResumeGame() {
        mEngine.start();
    }

    /**
     * Stops the AndEngine engine. Subclasses call this first.
     */
    @Override
    public void onPauseGame() {
        mEngine.stop();
    }

    /**
     * Each step runs when the one before it reports through its callback. An exception from a
     * step is thrown on as an IllegalStateException, since the wallpaper cannot run without it.
     */
    private void createGame() {
        // The engine is set first, so the texture and buffer managers can be reached through the
        // getters from the resources step onward.
        mEngine = onCreateEngine(onCreateEngineOptions());
        try {
            onCreateResources(new OnCreateResourcesCallback() {
                @Override
                public void onCreateResourcesFinished() {
                    createScene();
                }
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("onCreateResources failed", e);
        }
    }

    private void createScene() {
        try {
            onCreateScene(new OnCreateSceneCallback() {
                @Override
                public void onCreateSceneFinished(Scene pScene) {
                    // The scene is set on the engine before it is populated, so population works
                    // on the scene the engine already holds.
                    mEngine.setScene(pScene);
                    populateScene(pScene);
                }
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("onCreateScene failed", e);
        }
    }

    private void populateScene(Scene pScene) {
        try {
            onPopulateScene(pScene, new OnPopulateSceneCallback() {
                @Override
                public void onPopulateSceneFinished() {
                }
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("onPopulateScene failed", e);
        }
    }

    /**
     * The wallpaper engine handed to the system.
     */
    protected class GameWallpaperEngine extends WallpaperService.Engine {

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // This runs on every engine onCreate. Each wallpaper engine builds a new AndEngine
            // engine and replaces mEngine, and the earlier one is not stopped here.
            createGame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Each visibility change only starts or stops whatever mEngine holds at that moment.
            if (visible) {
                onResumeGame();
            } else {
                onPauseGame();
            }
        }
    }
}
