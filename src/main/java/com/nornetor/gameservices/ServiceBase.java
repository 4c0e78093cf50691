/*
 * Base for one online game service. It tracks sign-in state, the player profiles found by name, a
 * property set of text ids, button subtypes and feature switches, and the current locale key.
 * Refreshes from the manager reach every profile while signed in and drop all profiles while
 * signed out, and each sign-in change queues a state event on the manager. It builds home, sign-in
 * and settings buttons from the configured subtypes, resolves a home link through subclass hooks,
 * and passes entry values higher than a profile's stored value to the subclass's recordProgress.
 */
package com.nornetor.gameservices;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.game.EntryListener;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.game.NamedLabel;
import com.nornetor.d.game.Tickable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.url.UrlCheck;
import com.nornetor.d.url.UrlUtil;

public abstract class ServiceBase
        extends FlagHolder
        implements
            SnapshotStore,
            Refreshable,
            EntryListener,
            Tickable,
            Named,
            Disposable,
            IntListener,
            PropertyOwner
{
    private String name;
    private String selectedKey;
    private String locale;
    private SnapshotListener listener;
    // 0 = signed out, 1 = loading, 2 = signed in, 3 = done
    private int state = 0;
    /**
     * Profiles owned by this service; findItem looks them up by name through NameSearch.
     */
    private ObjectArray items = new ObjectArray(0, 32);
    private final GameEngine context;
    private PropertySet properties;


    public ServiceBase(GameEngine context, String aName) {
        this.context = context;
        setName(aName);
        properties = new PropertySet(16);
        configureDefaults(properties);
    }

    /**
     * Runs from the constructor once the property set exists. Every button subtype starts unset
     * and every feature switch starts off until an override or a setter changes it.
     */
    protected void configureDefaults(PropertySet props) {
        // 589505315 marks an unset text id, -1 an unset button subtype
        props.setInt("TEXTID_TITLE", 589505315);
        props.setInt("TEXTID_URI_HOME", 589505315);
        props.setInt("BUTTON_SUBTYPE_SIGNIN", -1);
        props.setInt("BUTTON_SUBTYPE_SETTINGS", -1);
        props.setInt("BUTTON_SUBTYPE_HOME", -1);
        props.setBoolean("INVITING_ENABLED", false);
        props.setBoolean("LEADERBOARD_POSTING_ENABLED", false);
        props.setBoolean("ACHIEVEMENT_POSTING_ENABLED", false);
        props.setBoolean("CLOUD_CLIENT_ENABLED", false);
    }

    @Override
    public final PropertySet getProperties() {
        return properties;
    }

    public final ServiceManager getManager() {
        return context.getServices();
    }

    public void setName(String aValue) {
        name = aValue;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void transformFromIndex(int cmd) {
        refreshItems(cmd);
    }

    /**
     * While open, each profile receives the refresh command. While signed out, all profiles are
     * removed and disposed. In the loading and done states a refresh does nothing.
     */
    protected void refreshItems(int cmd) {
        int count = getItemCount();
        if (isOpen()) {
            for (int i = 0; i < count; ++i) {
                getItem(i).transformFromIndex(cmd);
            }
        } else if (state == 0 && count > 0) {
            notifyItems();
        }
    }

    public void beginLoading() {
        state = 1;
    }

    public void markDone() {
        state = 3;
    }

    @Override
    public final boolean isOpen() {
        return state == 2;
    }

    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * Signing in queues event 0. Signing out this way clears the selected key and queues event 1,
     * unlike signOut, which queues event 2.
     */
    protected void setSignedIn(boolean loggedIn) {
        if (loggedIn) {
            state = 2;
        } else {
            state = 0;
            // Clearing the key creates no profile, because setSelectedKey builds one only for a
            // non-null key.
            if (getSelectedKey() != null) {
                setSelectedKey(null);
            }
        }
        notifyState(!loggedIn ? 1 : 0);
    }

    public void signOut() {
        state = 0;
        if (getSelectedKey() != null) {
            setSelectedKey(null);
        }
        notifyState(2);
    }

    protected final void notifyState(int aState) {
        ServiceManager mgr = getManager();
        if (mgr != null) {
            // State events carry no profile, only this service.
            mgr.queueEvent(this, null, aState);
        }
    }

    protected final ResourceBank getStrings() {
        return context.getResources();
    }

    protected final String getText(int key) {
        return context.getLocalization().getDescription(key);
    }

    protected String lookupText(int key) {
        return context.getLocalization().getNameAt(key, 1);
    }

    /**
     * Returns the localized home text only when the id is not the unset marker and the text has a
     * URL scheme; otherwise it returns null.
     */
    protected final String getHomeUri() {
        int textId = getProperties().getInt("TEXTID_URI_HOME");
        String uri = null;
        if (textId != 589505315) {
            String aValue = lookupText(textId);
            if (UrlUtil.hasScheme(aValue)) {
                uri = aValue;
            }
        }
        return uri;
    }

    protected abstract String getLink(String href);

    protected abstract String getAltLink(String href);

    /**
     * Starts from the home text. If getLink gives a candidate the engine can load, that candidate
     * is used. Otherwise mobile platforms switch to getAltLink of the home text, which may be
     * null, and other platforms keep the home text. A null from getLink also keeps the home text.
     */
    public final String resolveUri() {
        String uri = getHomeUri();
        if (uri != null) {
            String tmp = getLink(uri);
            if (tmp != null) {
                if (context.canLoad(tmp)) {
                    uri = tmp;
                } else if (context.getSettings().getBoolean("PLATFORM_IS_MOBILE")) {
                    uri = getAltLink(uri);
                }
            }
        }
        return uri;
    }

    /**
     * resolveUri may return null; canLoad decides whether anything is opened.
     */
    public void openHome() {
        String url = resolveUri();
        UrlCheck control = context;
        if (control.canLoad(url)) {
            control.load(url);
        }
    }

    /**
     * Falls back from the settings subtype to the sign-in subtype, then to the home subtype only
     * when a home link resolves. A result of -1 means no button is configured.
     */
    public int getSettingsSubtype() {
        int id = getProperties().getInt("BUTTON_SUBTYPE_SETTINGS");
        if (id == -1) {
            id = getProperties().getInt("BUTTON_SUBTYPE_SIGNIN");
            if (id == -1 && resolveUri() != null) {
                id = getProperties().getInt("BUTTON_SUBTYPE_HOME");
            }
        }
        return id;
    }

    public StateNode getHomeButton(BaseScene scene) {
        int id = getProperties().getInt("BUTTON_SUBTYPE_HOME");
        // A home button needs both a configured subtype and a resolvable link.
        if (id != -1 && resolveUri() != null) {
            return scene.addEntity(id, Binding.wrapObject(this));
        }
        return null;
    }

    public StateNode getSignInButton(BaseScene scene) {
        int id = getProperties().getInt("BUTTON_SUBTYPE_SIGNIN");
        if (id != -1) {
            return scene.addEntity(id, Binding.wrapObject(this));
        }
        return null;
    }

    public StateNode getSettingsButton(BaseScene scene) {
        int id = getProperties().getInt("BUTTON_SUBTYPE_SETTINGS");
        StateNode button = null;
        if (id != -1) {
            button = scene.addBlankEntity(id);
            // A node with more than one label shows label 1 when signed in and label 0 otherwise.
            if (button.getLabels() > 1) {
                button.setState(isOpen() ? 1 : 0);
            }
            BaseScene.sendScreenRequest(button.peekComponent(), 2, 527, 0, ViewConfig.wrap(this));
        }
        return button;
    }

    /**
     * Tries settings, then sign-in, then home, so when subtypes coincide the first builder that
     * returns a node wins. An id of -1 never yields a node, because each builder rejects an unset
     * subtype.
     */
    public StateNode getButtonById(BaseScene scene, int id) {
        StateNode node = null;
        PropertySet props = getProperties();
        if (id == props.getInt("BUTTON_SUBTYPE_SETTINGS")) {
            node = getSettingsButton(scene);
        }
        if (node == null) {
            if (id == props.getInt("BUTTON_SUBTYPE_SIGNIN")) {
                node = getSignInButton(scene);
            }
            if (node == null) {
                if (id == props.getInt("BUTTON_SUBTYPE_HOME")) {
                    node = getHomeButton(scene);
                }
            }
        }
        return node;
    }

    /**
     * A signed-in caller gets the settings button first. Otherwise, or when no settings button is
     * configured, sign-in and then home are tried.
     */
    public StateNode getButtonFor(BaseScene scene, boolean loggedIn) {
        StateNode node = null;
        if (loggedIn) {
            node = getSettingsButton(scene);
        }
        if (node == null) {
            node = getSignInButton(scene);
            if (node == null) {
                node = getHomeButton(scene);
            }
        }
        return node;
    }


    /**
     * A non-null key with no matching profile creates one through createItem, marks it LOCAL and
     * names it with the app id when one exists. An existing profile is reused as it is.
     */
    protected void setSelectedKey(String aValue) {
        selectedKey = aValue;
        if (aValue != null && findItem(aValue) == null) {
            PlayerProfile profile = createItem(aValue);
            ServiceManager mgr = getManager();
            String name = mgr.getAppId();
            profile.getProperties().setBoolean("LOCAL", true);
            if (name != null) {
                profile.getProperties().set("NAME", name);
            }
            addItem(profile);
        }
    }

    protected final String getSelectedKey() {
        return selectedKey;
    }

    protected PlayerProfile createItem(String key) {
        return new PlayerProfile(this, key);
    }

    protected void addItem(PlayerProfile profile) {
        items.add(profile);
    }

    public final int getItemCount() {
        return items.getSize();
    }

    public final PlayerProfile getSelectedItem() {
        return selectedKey == null
                ? null
                : findItem(selectedKey);
    }

    /**
     * This key names the profile property that selects the saved-game part in getCachedData, and
     * fillItems does nothing while it is null.
     */
    protected final String getLocaleValue() {
        return locale;
    }

    public final boolean isInvitingEnabled() {
        return getProperties().getBoolean("INVITING_ENABLED");
    }

    @Override
    public void onSessionReady() {

    }

    public final boolean isLeaderboardPostingEnabled() {
        return getProperties().getBoolean("LEADERBOARD_POSTING_ENABLED");
    }

    public final boolean isAchievementPostingEnabled() {
        return getProperties().getBoolean("ACHIEVEMENT_POSTING_ENABLED");
    }

    public final boolean isCloudClientEnabled() {
        return getProperties().getBoolean("CLOUD_CLIENT_ENABLED");
    }



    private final void notifyItems() {
        // Walks from the end so that take(i) never shifts an index not yet visited. Each profile
        // removed releases its picture through dispose.
        for (int i = items.getSize() - 1; i >= 0; --i) {
            PlayerProfile item = (PlayerProfile) items.take(i);
            item.dispose();
        }
    }

    protected PlayerProfile findItem(String key) {
        return key == null
                ? null
                : (PlayerProfile) NameSearch.findNameIn(items, key, 0);
    }

    public final PlayerProfile getItem(int index) {
        return (PlayerProfile) items.elementAt(index);
    }

    public void fillItems(IntValue threshold, int comparison, ObjectArray ary) {
        // Without a locale key no profile is compared, and ary is left unchanged.
        if (locale != null) {
            ProfileSelector.selectProfiles(items, threshold, comparison, ary);
        }
    }

    public void setLocale(String aValue) {
        locale = aValue;
    }

    public void setLeaderboardPosting(boolean value) {
        getProperties().setBoolean("LEADERBOARD_POSTING_ENABLED", value);
    }

    public void setAchievementPosting(boolean value) {
        getProperties().setBoolean("ACHIEVEMENT_POSTING_ENABLED", value);
    }


    public void onInit() {

    }

    @Override
    public void onReset() {
        // The boolean results of tryStart and tryFinish are not used by these callers.
        tryStart();
    }

    @Override
    public final void tick() {
        tryFinish();
    }

    protected abstract boolean recordProgress(NamedLabel achievement, String id, int percent);

    protected abstract boolean tryStart();

    protected abstract boolean tryFinish();

    protected String transformName(String aValue) {
        return aValue;
    }

    @Override
    public final void onEntry(NamedLabel achievement, int value) {
        // Only while signed in. The selected profile's cached data is always dropped. The value is
        // then stored and reported only if no value existed (Integer.MIN_VALUE) or the new one is
        // higher: a stored 40 with an entry of 40 changes nothing, while an entry of 55 stores 55.
        // A null from transformName stores the value without calling recordProgress.
        if (isOpen()) {
            PlayerProfile profile = getSelectedItem();
            String key = achievement.getName();
            int prevPercent = profile.getIntProperty(key);
            profile.setCachedData(null);
            if (prevPercent == Integer.MIN_VALUE || value > prevPercent) {
                String transformed = transformName(key);
                // With cmd 0, a key equal to the locale key always clears the cached data and
                // stores the value.
                profile.onPropertyChanged(key, value, 0);
                if (transformed != null) {
                    recordProgress(achievement, transformed, value);
                }
            }
        }
    }

    @Override
    public void setListener(SnapshotListener aValue) {
        listener = aValue;
    }

    @Override
    public boolean saveSnapshot(String id, byte[] data) {
        // The default store reports failure until a subclass overrides it.
        return false;
    }

    @Override
    public boolean loadSnapshot(String id) {
        return false;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onBackground() {

    }

    public void onForeground() {

    }

    @Override
    public void dispose() {

    }
}
