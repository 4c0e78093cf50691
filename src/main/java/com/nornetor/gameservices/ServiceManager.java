/*
 * Central registry for game services. It asks the scene factory for one service per known platform
 * and sorts each into provider, invite, leaderboard, achievement and cloud-snapshot lists
 * according to the switches read at registration. Lifecycle calls and refreshes go to every
 * service in registration order. Services and profiles queue events here; each event is released
 * into a pool whose callback dispatches it to the registered listeners, and the pool is drained at
 * the end of each refresh.
 */
package com.nornetor.gameservices;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.SceneFactory;
import com.nornetor.d.c.scenes.BaseGameScreen;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.game.EntryListener;
import com.nornetor.d.game.IntValue;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.game.Tickable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.pool.ObjectPool;
import com.nornetor.d.pool.PoolCallback;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.resource.CloudResourceLoader;
import com.nornetor.d.resource.ResourceLoader;

public class ServiceManager extends FlagHolder
        implements
            PoolCallback,
            Disposable,
            IntListener
{
    /**
     * Registered services in registration order. The category lists below hold entries picked from
     * these, plus any provider given to the constructor.
     */
    private ObjectArray items = new ObjectArray(4, 4);
    private ObjectArray providers = new ObjectArray(4, 4);
    private ObjectArray invitables = new ObjectArray(4, 4);
    private ObjectArray leaderboards = new ObjectArray(2, 4);
    private ObjectArray achievements = new ObjectArray(2, 4);
    private ObjectArray snapshots = new ObjectArray(1, 2);
    /**
     * Duplicate-free listeners; dispatchEvent iterates over a copy of this list.
     */
    private final ObjectArray listeners = new ObjectArray(2, 2);
    private final GameEngine context;
    private final ObjectPool dispatcher;

    public ServiceManager(GameEngine context, Provider provider) {
        this.context = context;
        // Flag 1 makes the providers visible through getProviderCount; while it is cleared the
        // provider count is zero.
        addFlags(1);
        dispatcher = new ObjectPool(16);
        dispatcher.setCallback(this);
        if (provider != null) {
            addProvider(provider);
        }
    }

    /**
     * Platforms are tried in this fixed order, which also sets the order within every category
     * list. The first cloud-capable service becomes the cloud store of resource loader 0 when that
     * loader is a CloudResourceLoader.
     */
    public void registerProviders(SceneFactory factory, GameEngine context) {
        registerProvider(factory, context, "GOOGLE");
        registerProvider(factory, context, "APPLE");
        registerProvider(factory, context, "AMAZON");
        registerProvider(factory, context, "FACEBOOK");
        registerProvider(factory, context, "TWITTER");
        if (snapshots.getSize() > 0) {
            SnapshotStore store = (SnapshotStore) snapshots.elementAt(0);
            ResourceLoader loader = context.getResources().getLoader(0);
            if (loader instanceof CloudResourceLoader) {
                ((CloudResourceLoader)loader).setCloudStore(store);
            }
        }
    }

    private void registerProvider(SceneFactory factory, GameEngine context,
            String platformId) {
        // A null from the factory skips the platform. Switches are read only here, so later
        // setters on the service do not move it between lists.
        ServiceBase item = factory.createService(context, platformId);
        if (item != null) {
            items.add(item);
            if (item instanceof Provider) {
                addProvider((Provider)item);
            }
            if (item.isInvitingEnabled()) {
                invitables.add(item);
            }
            if (item.isLeaderboardPostingEnabled()) {
                leaderboards.add(item);
            }
            if (item.isAchievementPostingEnabled()) {
                achievements.add(item);
            }
            if (item.isCloudClientEnabled()) {
                snapshots.add(item);
            }
        }
    }

    public final int getItemCount() {
        return items.getSize();
    }

    public final ServiceBase findItemByName(String platformId) {
        int index = NameSearch.indexOfNameIn(items, platformId, 0);
        return index == -1 ? null : (ServiceBase) items.elementAt(index);
    }

    public final ServiceBase getItemAt(int index) {
        return (ServiceBase) items.elementAt(index);
    }

    public void addProvider(Provider item) {
        providers.add(item);
    }

    public final int getProviderCount() {
        if (hasAnyFlag(1)) {
            return providers.getSize();
        }
        return 0;
    }

    public final Provider getProviderAt(int index) {
        return (Provider) providers.elementAt(index);
    }

    /**
     * Counts the providers that accept the filter and appends them to ary when it is given; a null
     * ary only counts.
     */
    public final int countMatching(ServiceFilter filter, ObjectArray ary) {
        int count = getProviderCount();
        int total = 0;
        for (int i=0; i<count; ++i) {
            Provider provider = getProviderAt(i);
            if (provider.matchesFilter(filter)) {
                ++total;
                if (ary != null) {
                    ary.add(provider);
                }
            }
        }
        return total;
    }

    public final int countInvitables(ObjectArray ary, int filter) {
        return countFiltered(invitables, ary, filter);
    }

    public final int getLeaderboardCount() {
        return leaderboards.getSize();
    }

    public final ServiceBase getLeaderboardAt(int index) {
        return (ServiceBase) leaderboards.elementAt(index);
    }

    /**
     * Returns null rather than an empty array when no service posts leaderboards.
     */
    public EntryListener[] toLeaderboardArray() {
        int count = leaderboards.getSize();
        if (count == 0) {
            return null;
        }
        EntryListener[] ary = new EntryListener[count];
        leaderboards.copyInto(ary);
        return ary;
    }

    public final int getAchievementCount() {
        return achievements.getSize();
    }

    public final Tickable getAchievementAt(int index) {
        return (Tickable) achievements.elementAt(index);
    }

    /**
     * Returns null rather than an empty array when no service posts achievements.
     */
    public Tickable[] toAchievementArray() {
        int count = achievements.getSize();
        if (count == 0) {
            return null;
        }
        Tickable[] ary = new Tickable[count];
        achievements.copyInto(ary);
        return ary;
    }

    public final SnapshotStore getSnapshotAt(int index) {
        return (SnapshotStore) snapshots.elementAt(index);
    }

    public final int getSnapshotCount() {
        return snapshots.getSize();
    }

    public void start() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.onInit();
        }
    }

    @Override
    public void dispose() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.dispose();
        }
    }

    public void pause() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.onPause();
        }
    }

    public void resume() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.onResume();
        }
    }

    public void background() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.onBackground();
        }
    }

    public void foreground() {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.onForeground();
        }
    }


    /**
     * The app id is the localization label at a fixed key.
     */
    public final String getAppId() {
        return context.getLocalization().getLabel(2037347701);
    }


    /**
     * Saved-game data of the current level, or null when there is no base screen or game state;
     * the base scene must be a BaseGameScreen.
     */
    protected final SaveGame getStats() {
        BaseGameScreen screen = (BaseGameScreen) context.getBaseScene();
        if (screen != null) {
            GameplayState state = screen.getGameState();
            if (state != null) {
                return state.getCurrentLevel();
            }
        }
        return null;
    }

    @Override
    public void transformFromIndex(int cmd) {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.transformFromIndex(cmd);
        }
        dispatcher.drain();
    }

    void releaseTask(ServiceTask task) {
        // Reached from ServiceTask.close; disposing the task frees its result bitmap.
        task.dispose();
    }

    // flags: 0 = all, 1 = only open, 2 = only closed
    protected int countFiltered(ObjectArray ary, ObjectArray results, int flags) {
        // Every entry must be Gated. Any other flags value matches nothing, and a null results
        // array only counts.
        int count = ary.getSize();
        int total = 0;
        for (int i=0; i<count; ++i) {
            Gated item = (Gated) ary.elementAt(i);
            if (flags == 0
                    || flags == 1 && item.isOpen()
                    || flags == 2 && !item.isOpen())
            {
                ++total;
                if (results != null) {
                    results.add(item);
                }
            }
        }
        return total;
    }

    public void fillItems(IntValue threshold, int comparison, ObjectArray ary) {
        for (int i=0; i<getItemCount(); ++i) {
            ServiceBase item = getItemAt(i);
            item.fillItems(threshold, comparison, ary);
        }
    }

    public void addListener(ServiceEventListener dlg) {
        // A listener already present is not added twice, so it gets each event once.
        if (!listeners.contains(dlg)) {
            listeners.add(dlg);
        }
    }

    public void removeListener(ServiceEventListener dlg) {
        listeners.remove(dlg);
    }

    protected void queueEvent(ServiceBase svc, PlayerProfile player, int what) {
        // A new event is built for each call and released into the pool, whose onRecycle callback
        // dispatches it.
        ServiceEvent event = new ServiceEvent();
        event.service = svc;
        event.profile = player;
        event.index = what;
        dispatcher.release(event);
    }

    @Override
    public final void onRecycle(Poolable event) {
        dispatchEvent((ServiceEvent) event);
    }

    private void dispatchEvent(ServiceEvent event) {
        int count = listeners.getSize();
        // Listeners are copied first, so one added or removed during dispatch does not disturb
        // this pass.
        ServiceEventListener[] snapshot = new ServiceEventListener[count];
        listeners.copyInto(snapshot);
        for (int i=0; i<count; ++i) {
            ServiceEventListener l = snapshot[i];
            l.onServiceEvent(event);
        }
    }
}
