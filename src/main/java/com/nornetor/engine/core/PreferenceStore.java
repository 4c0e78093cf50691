package com.nornetor.engine.core;

import com.nornetor.ads.AdvertManager;
import com.nornetor.math.MathUtil;
import com.nornetor.d.gfx.Module;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderPass;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.charset.LocaleTags;

import java.util.Hashtable;

/**
 * The engine's preference values, stored per controller ID.
 */
public class PreferenceStore extends PropertySet implements Persistable {

    /**
     * The game engine
     */
    protected final GameEngine engine;
    
    private int lastVersion = 0;
    private String matchedLocale;

    /**
     * Creates a new preference store
     *
     * @param scene the scene whose engine is used
     */
    public PreferenceStore(BaseScene scene) {
        super(16);
        // The engine must be set before takeSnapshot and restore, because the defaults built in
        // onLoaded go through getEngine().
        this.engine = scene.getEngine();
        takeSnapshot();
        restore();
    }

    /**
     * Returns a reference to the game engine
     *
     * @return A GameEngine object
     */
    protected final GameEngine getEngine() {
        return engine;
    }

    /**
     * Called after a state is loaded.
     *
     * @param def The object containing default values for each
     *            state variable supported by this object
     */
    @Override
    protected void onLoaded(Hashtable def) {
        super.onLoaded(def);

        // Provide default values for preference variables
        final GameEngine engine = getEngine();
        final PropertySet options = engine.getBaseScene().getOptions();
        engine.getSettings();

        // The default volume is 7 on the 0 to 9 scale used by getMaxValue.
        final Integer max = new Integer(7);
        def.put("SOUND_VOLUME", max);
        def.put("SOUND_VOLUME_BACKGROUND", max);
        // This default follows the scene option, so it is null if that option is unset.
        def.put("VIBRATION_ENABLED", options.getRaw("VIBRATION_ENABLED"));
        def.put("ACCELEROMETER_SENSITIVITY", new Integer(4));
        def.put("DEPTH_3D", new Integer(getDefaultDepth3D("DEPTH_3D")));
        def.put("BSTAT_HEIGHT", 1.65f);
        def.put("BSTAT_IPD", 0.065f);
        // getDefaultLocale also records matchedLocale, which loadPreferences relies on.
        def.put("LOCALE", getDefaultLocale());
        def.put("AdvertPrivacyStatus", "PrivacyStatusUnknown");
    }

    /**
     * The default locale is either the first listed by the build settings or
     * the first match from that to the device settings
     *
     * @return a <code>String</code> specifying the default locale
     */
    private String getDefaultLocale() {

        String[] langs = LocaleTags.splitTags(getEngine().getBaseScene().getOptions().getString("LOCALES_ENABLED"));
        // With a single enabled tag, the device locale is never consulted. With "en,de" and a
        // device match of "de", the default is "de".
        String defaultLanguage = langs[0];

        if (langs.length > 1) {
            String systemLang = LocaleTags.firstMatch(langs, getEngine().getSettings().getString("DEVICE_LOCALE"));
            if (systemLang != null) {
                matchedLocale = systemLang;
                return systemLang;
            }
        }
        return defaultLanguage;
    }

    /**
     * Responds to a preference variable being set.
     *
     * @param key    the ID of the variable to set
     * @param value  the new value of the variable
     */
    @Override
    public void set(String key, Object value) {
        // The value is stored before its side effects run. The volume and depth keys need Integer
        // values, or the casts below fail.
        super.set(key,value);
        final GameEngine engine = getEngine();
        if (key.equals("LOCALE")) {
            engine.getLocalization().setLanguage((String) value);
        } else if (key.equals("SOUND_VOLUME")) {
            if (engine.getAudio() != null) {
                // Levels are divided by 9: 9 gives full volume and the default 7 gives about 0.78.
                // Channel 0 is the main channel; channel 1 is used for the background volume.
                engine.getAudio().setChannelVolume(
                        0,
                        ((Integer) value).intValue() / 9.0f);
            }
        } else if (key.equals("SOUND_VOLUME_BACKGROUND")) {
            if (engine.getAudio() != null) {
                engine.getAudio().setChannelVolume(
                        1,
                        ((Integer) value).intValue() / 9.0f);
            }
        } else if (key.equals("DEPTH_3D")) {
            final RenderPass renderPass = engine.getRenderPass();
            if (renderPass != null) {
                // Level 6 gives a depth of about 0.667.
                float depth = levelToRange(
                                ((Integer) value).intValue(), 0f, 1f);
                renderPass.getBufferTracker().setValue(depth);
                AbstractRenderer mesh = (AbstractRenderer) renderPass.getRenderer();
                if (mesh != null) {
                    mesh.applyDefaultState();
                }
            }
        } else if(key.equals("AdvertPrivacyStatus")){
            AdvertManager advertService = engine.getAdvertManager();
            if(advertService!=null){
                // Any other status, including the default "PrivacyStatusUnknown", leaves the ad
                // manager unchanged.
                if(value.equals("PrivacyStatusNonPersonalized")){
                    advertService.updateState(1);
                } else if(value.equals("PrivacyStatusPersonalized")){
                    advertService.updateState(2);
                }
            }
        }
    }

    /**
     * Activates the preferences with the given ID.
     *
     * @param cuid a string containing a controller ID
     * @return {@code true} if the preference file could be loaded; {@code false} otherwise
     */
    final boolean loadPreferences(String cuid) {
        final GameEngine engine = getEngine();
        final ResourceBank context = engine.getResources();
        // The per-controller file is tried first. Only controller "0" falls back to the unsuffixed
        // preferences file.
        boolean inmemo = ResourceUtil.loadRecord(this, context, preferencesFileName(cuid), 11, 0, null);
        if (!inmemo) {
            if (cuid.equals("0")) {
                inmemo = ResourceUtil.loadRecord(this, context, preferencesFileName(null), 11, 0, null);
            }
        }
        if (inmemo) {
            // The loaded version is remembered so savePreferences writes nothing until a value
            // changes.
            lastVersion = getVersion();
            // When locale changes are disabled, a device match found while building defaults
            // overrides the stored locale.
            if (matchedLocale != null && 
                    !engine.getBaseScene().getOptions().getBoolean("LOCALE_CHANGE_ENABLED") &&
                    !getString("LOCALE").equals(matchedLocale)) {
                set("LOCALE", (Object) matchedLocale);
            }
        }
        return inmemo;
    }

    /**
     * Saves the preferences with the given ID if they changed since the
     * last load or save.
     *
     * @param cuid a string containing a controller ID
     * @return {@code true} if nothing had to be saved or saving succeeded; {@code false} otherwise
     */
    final boolean savePreferences(String cuid) {
        int version = getVersion();
        // An unchanged version returns true without writing. After a failed save, lastVersion
        // stays behind, so the next call tries again.
        return (lastVersion == version) ?
                true :
                (ResourceUtil.saveRecord(this, getEngine().getResources(), preferencesFileName(cuid), 11, 0, null)
                        ? (lastVersion = version) == version
                        : false);
    }

    /**
     * Returns the default preferences file name.
     *
     * @param id a string containing the controller's ID, or {@code null}
     * @return a <code>String</code> object
     */
    protected static String preferencesFileName(String id) {
        // Null gives "preferences" and "3" gives "preferences_3", both resolved under "dpsf".
        return PathUtil.resolvePath("dpsf", id != null ? "preferences_" + id : "preferences", null);
    }

    /**
     * Returns the default value for the given preference.
     *
     * @param key the variable identifier
     * @return the current intrinsic default value
     */
    protected int getDefaultDepth3D(String key) {
        if (key.equals("DEPTH_3D")) {

            // Stereo type 4 gets depth 6, other types accepted by
            // Module.isSpecialMode get 9
            GameEngine engine = getEngine();
            PropertySet options = engine.getBaseScene().getOptions();
            RenderPass renderPass = engine.getRenderPass();
            if (options.getBoolean("STEREO_3D_ENABLED") && renderPass != null) {
                int type = renderPass.getConfig().getInt("stereo3DType");
                // Stereo type 4 gives 6 and special modes give 9. The result is 0 when stereo is
                // disabled or there is no render pass.
                return type == 4 ? 6 : (Module.isSpecialMode(type) ? 9 : 0);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns the minimum integer preference value supported by this object
     *
     * @param key the variable identifier
     * @return an integer value
     */
    public int getDefaultValue(String key) {
        if (!key.equals("SOUND_VOLUME") && !key.equals("SOUND_VOLUME_BACKGROUND")
                && !key.equals("ACCELEROMETER_SENSITIVITY") && key.equals("DEPTH_3D")) {
        }
        // Every key has a minimum of 0.
        return 0;
    }

    /**
     * Returns the maximum integer preference value supported by this
     * object.
     *
     * @param key the variable identifier
     * @return an integer representing the maximum possible value
     */
    public int getMaxValue(String key) {
        // Keys outside these four have a maximum of 0, so clamping them always yields 0.
        return key.equals("SOUND_VOLUME") ||
                key.equals("SOUND_VOLUME_BACKGROUND") ||
                key.equals("ACCELEROMETER_SENSITIVITY") ||
                key.equals("DEPTH_3D") ?
                9 :
                0;
    }

    /**
     * Sets the value of the variable with the given ID to its current
     * default value.
     *
     * @param id a valid integer state variable identifier
     */
    public final void setToDefault(String id) {
        // The sound volumes reset to 7, as set in onLoaded. Every other key but DEPTH_3D resets
        // to 0 here, not to the default set in onLoaded.
        if (id.equals("SOUND_VOLUME") || id.equals("SOUND_VOLUME_BACKGROUND")) {
            setInt(id, 7);
        } else {
            setInt(id, getDefaultDepth3D(id));
        }
    }

    /**
     * Sets the value of the variable with the given ID to its lowest
     * possible value.
     *
     * @param id a string containing a valid integer state variable identifier
     */
    public final void setToMinimum(String id) {
        setInt(id, getDefaultValue(id));
    }

    /**
     * Adds the given amount to an integer preference, clamped to its range.
     *
     * @param id      a string containing a valid integer preference identifier
     * @param amount  the amount to add or subtract
     */
    public void incrementPreference(String id, int amount) {
        // For example, volume 8 plus 3 gives 11, which is clamped to 9.
        setPreferenceClamped(id, getInt(id) + amount);
    }

    /**
     * Sets the state with the given identifier to the given value,
     * clamped to its minimum and maximum values.
     *
     * @param id       an integer state variable identifier
     * @param newValue the new state value
     */
    public void setPreferenceClamped(String id, int newValue) {
        setInt(id, MathUtil.clampInt(newValue, getDefaultValue(id), getMaxValue(id)));
    }

    /**
     * Maps a level from 0 to 9 linearly onto the range from min to max.
     *
     * @param data  the level
     * @param min   a float containing the minimum amount
     * @param max   a float containing the maximum amount
     * @return a float value
     */
    protected float levelToRange(int data, float min, float max) {
        // The level is mapped linearly: 6 on 0..1 gives about 0.667. Levels outside 0 to 9 land
        // outside min and max.
        return min + (max - min) * (float) data / 9f;
    }
}
