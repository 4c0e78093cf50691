/*
 * Feeds accelerometer and game rotation vector readings into the engine's event buffer. The
 * inherited buffer keeps a count per sensor id and calls onChange as an id is switched on or off.
 * onChange registers or unregisters this listener for that sensor, and onSensorChanged enqueues
 * values only for sensors whose count is positive.
 */
package com.nornetor.android.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nornetor.android.input.AndroidInputHandler;
import com.nornetor.input.event.InputManager;
import com.nornetor.d.al.b.buffers.EventBuffer;
import com.nornetor.arrays.ArrayUtils;

public class SensorInput extends EventBuffer implements SensorEventListener 
{

    private SensorManager sensorManager;

    /**
     * The slot index is the sensor id used by the buffer: 0 is the accelerometer and 1 the game
     * rotation vector. A slot is null when the device has no such sensor.
     */
    private Sensor sensors[] = new Sensor[ 2 ];

    public SensorInput( InputManager engine, Activity activity )
    {
        super( engine );

        sensorManager = (SensorManager) activity.getSystemService( Context.SENSOR_SERVICE );

        sensors[ 0 ] = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER  );
        sensors[ 1 ] = sensorManager.getDefaultSensor( Sensor.TYPE_GAME_ROTATION_VECTOR );
    }

    @Override
    public void onSensorChanged( SensorEvent event )
    {    
        // Maps the reporting sensor back to its slot; -1 means it is neither of the two.
        int sensorId = ArrayUtils.indexOf( sensors, event.sensor );

        if (sensorId != -1 && counts[ sensorId ] > 0)
            enqueue( sensorId, ((AndroidInputHandler)engine).getSensorEventId( event ), event.values );
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {
    }

    @Override
    protected void onChange( int sensorId, boolean active )
    {
        super.onChange( sensorId, active );

        Sensor sensor = sensors[ sensorId ];

        // Null slots are skipped, so missing hardware never reaches registerListener or
        // unregisterListener.
        if (sensor != null)
            if (active)
                sensorManager.registerListener( this, sensor, SensorManager.SENSOR_DELAY_FASTEST );
            else
                sensorManager.unregisterListener( this, sensor );
    }

}
