/*
 * Preference store for the game. After a load, onLoaded forces GAME_MODE and GAME_DIFFICULTY to 0.
 * set stores every value and then pushes two keys into the engine: player height rescales the list
 * scene's camera, and eye distance goes to the render pass's buffer tracker.
 */
package com.nornetor.d.c.scenes;

import java.util.Hashtable;
import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PreferenceStore;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.d.properties.PropertySet;

public class GameDefaults extends PreferenceStore {

    public GameDefaults(BaseScene creator) {
        super(creator);
    } //constructor

    @Override
    protected void onLoaded(Hashtable values) {
        super.onLoaded(values);
        
        // Put after super.onLoaded, so whatever the base placed for these keys is replaced by 0.
        // startGame reads GAME_MODE from here.
        values.put("GAME_MODE", new Integer(0));
        values.put("GAME_DIFFICULTY", new Integer(0));
    }
    
    /**
     * Sets a preference value
     * Special logic is included here for player height and interpupilary distance.
     * The former rescales the camera.
     */
    @Override
    public void set(String key, Object value) {
        super.set(key, value);
        if (key.equals("BSTAT_HEIGHT")) {
            // The value must be a Float or the cast throws. The base set has already stored it by
            // this point.
            float physicalHeight = ((Float)value).floatValue();
            GameEngine engine = getEngine();
            PropertySet sceneProperties = engine.getBaseScene().getOptions();
            float refPlayerHeight = sceneProperties.getFloat("AVATAR_BSTAT_HEIGHT");
            // scale = AVATAR_BSTAT_HEIGHT / physical height: with 1.65 and 1.5 this gives 1.1, and
            // a height of 0 gives an infinite float scale.
            float scale = refPlayerHeight / physicalHeight;
            engine.getListScene().setScale(scale);
        } else if (key.equals("BSTAT_IPD")) {
            GameEngine engine = getEngine();
            RenderPass renderState = engine.getRenderPass();
            // The eye distance is applied only when the engine has a render pass.
            if (renderState != null) {
                float ipd = ((Float)value).floatValue();
                renderState.getBufferTracker().setValue(ipd);
            }
        }
    } //set

} //class GameDefaults
