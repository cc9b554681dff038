// Stand-in for AndEngine: no GL, no drawing, no particle simulation; it keeps what the calls set.
package org.andengine.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private Scene mScene;
    private boolean mRunning;
    // The sensor listener registered by enableAccelerationSensor, or null when none is.
    private SensorEventListener mAccelerationSensorListener;

    /**
     * Only stores the options; AndEngine's constructor also takes its camera from them and sets up
     * an update thread, and this stub has neither.
     */
    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    // Kept only; no frames are run, so the handlers are never updated.
    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public Scene getScene() {
        return mScene;
    }

    public void start() {
        mRunning = true;
    }

    public void stop() {
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    // Registers the listener for the accelerometer; a listener registered earlier is
    // unregistered first. Returns false when there is no accelerometer.
    public boolean enableAccelerationSensor(Context pContext, final IAccelerationListener pListener) {
        SensorManager sensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        disableAccelerationSensor(pContext);
        SensorEventListener sensorListener = new SensorEventListener() {
            private int mAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

            @Override
            public void onSensorChanged(SensorEvent pEvent) {
                pListener.onAccelerationChanged(new AccelerationData(pEvent.values[0], pEvent.values[1], mAccuracy));
            }

            @Override
            public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
                mAccuracy = pAccuracy;
                pListener.onAccelerationAccuracyChanged(new AccelerationData(0, 0, pAccuracy));
            }
        };
        if (!sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)) {
            return false;
        }
        mAccelerationSensorListener = sensorListener;
        return true;
    }

    // Unregisters the listener; returns false when none was registered.
    public boolean disableAccelerationSensor(Context pContext) {
        if (mAccelerationSensorListener == null) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        sensorManager.unregisterListener(mAccelerationSensorListener);
        mAccelerationSensorListener = null;
        return true;
    }
}
