package com.nornetor.engine.analytics;

import com.nornetor.d.listeners.Disposable;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.path.PathUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This utility class provides a wrapper around an analytics component.
 * It provides abstraction for specific analytics providers by
 * establishing standard reporting rules for app analytics.
 */
public class AppTracker implements Persistable, Disposable, PropertyOwner {

    /**
     * The path of a file containing app analytics information
     */
    protected static final String storeName = PathUtil.resolvePath("dpsf", "analytics", null);

    /**
     * A prefix prepended to event names, or null for none
     */
    protected final String prefix;

    /**
     * The display name of the current product
     */
    protected String productName;

    /**
     * The version number of the current product
     */
    protected String productVersion;

    /**
     * The event count above which the limit counts as exceeded
     */
    private int eventLimit = 32;

    /**
     * The number of events tracked by this object since the last reset
     */
    private int eventCount;

    /**
     * The resource context used to load and save the settings
     */
    private final ResourceBank context;

    /**
     * The persistent analytics values
     */
    protected final PropertySet store;

    /**
     * Creates a new analytics tracker with no prefix
     *
     * @param context The resource context used to load and save the settings
     */
    public AppTracker(ResourceBank context) {
        this.context = context;
        this.prefix = null;
        // The store must exist before loadSettings, which reads the saved record into it through
        // readState.
        store = new PropertySet(4);

        // Load settings
        loadSettings();

        // Record that the app was run
        if (store.getRaw("AppRunNumber") == null) {
            // First run, or no record could be loaded: the run number starts at 0 and the first
            // start time is recorded just this once. The third run therefore reports 2.
            store.setInt("AppRunNumber", 0);
            store.setLong("AppStartTimeFirst", System.currentTimeMillis());
        } else {
            // Later runs only increment the count; AppStartTimeFirst keeps its original value.
            store.setInt("AppRunNumber", store.getInt("AppRunNumber") + 1);
        }
        // Saved at once, so the new run number persists even if dispose is never called.
        saveSettings();
    }

    /**
     * Sets the name and version of the current product
     *
     * @param productName    The product's name
     * @param productVersion The product's version number (e.g. "1.2.3")
     */
    public void setProduct(String productName, String productVersion) {
        this.productName = productName;
        this.productVersion = productVersion;
    }

    /**
     * Notifies the tracker that the current app has moved to the
     * foreground.
     */
    public final void onForeground() {
        onForegroundHook();
    }

    /**
     * Runs the start hook and tracks the app start event with the run number
     */
    public final void start() {
        onStartHook();
        // The label is the run number as decimal text, such as "2", sent with value 0. This counts
        // toward eventCount like any other event.
        trackEventWithValue("App", "START", "" + store.getInt("AppRunNumber"), 0);
    }

    /**
     * Notifies the tracker that the current app has resumed.
     */
    public final void onResume() {
        onResumeHook();
    }

    /**
     * Resets the event count when events were tracked, records the stop
     * time and saves the settings.
     */
    @Override
    public final void dispose() {
        // resetEventCount is only attempted when something was tracked, and shouldResetEventCount
        // can still veto it.
        if (hasEvents()) {
            resetEventCount();
        }
        // The stop time is set before saving so that this same save writes it.
        recordStopTime();
        saveSettings();
    }

    /**
     * Records the stop time of the current session. This can be overridden by
     * subclasses to record additional information.
     */
    protected void recordStopTime() {
        store.setLong("AppStopTimeLast", System.currentTimeMillis());
    }

    // Base tracking for basic events

    /**
     * Registers a statistic event with the given label
     *
     * @param eventName A string representing the event
     */
    public final void trackEvent(String eventName) {
        // The prefix is joined with no separator, so prefix "x" and name "Open" give "xOpen".
        // trackEventWithValue inserts a "." instead.
        sendEvent(prefix != null ? prefix + eventName : eventName);
        // Counted even when sendEvent is the no-op default.
        ++eventCount;
    }

    /**
     * Registers a statistic event with a value
     *
     * @param category The event name
     * @param action   The action name
     * @param label    A string label for the value
     * @param value    The value to register
     */
    public void trackEventWithValue(String category, String action, String label, int value) {
        // Prefix "x" and category "App" give the category "x.App".
        sendEventWithValue(prefix != null ? prefix + "." + category : category, action, label, value);
        ++eventCount;
    }

    // Trigger functions

    /**
     * Determines whether any events have been tracked since the last reset
     *
     * @return {@code true} if an event has been tracked; {@code false} otherwise
     */
    public boolean hasEvents() {
        return eventCount > 0;
    }

    /**
     * Determines whether the event limit has been exceeded
     *
     * @return {@code true} if eventCount > eventLimit; {@code false} otherwise
     */
    public boolean eventLimitExceeded() {
        // The comparison is strict: with the limit of 32, only the 33rd event counts as exceeding
        // it.
        return eventCount > eventLimit;
    }

    /**
     * Resets the current event count, if supported
     */
    public final void resetEventCount() {
        // When a subclass returns false, the count keeps growing across dispose calls.
        if (shouldResetEventCount()) {
            eventCount = 0;
        }
    }

    // Attributes

    /**
     * Loads the app's analytics values from the resource context
     *
     * @return {@code true} if the operation succeeded; {@code false} otherwise
     */
    public boolean loadSettings() {
        // These must be the same arguments as in saveSettings, so that the record written there is
        // the one read back here.
        return ResourceUtil.loadRecord(this, context, storeName, 11, 0, null);
    }

    /**
     * Saves the app's analytics values to the resource context
     *
     * @return {@code true} if the operation succeeded; {@code false} otherwise
     */
    public boolean saveSettings() {
        return ResourceUtil.saveRecord(this, context, storeName, 11, 0, null);
    }

    @Override
    public void writeState(DataOutput out) throws IOException {
        // Only the property store is persisted. The event count and product name and version start
        // fresh on every run. Keep this symmetric with readState.
        store.writeState(out);
    }

    @Override
    public void readState(DataInput in) throws IOException {
        store.readState(in);
    }

    @Override
    public final PropertySet getProperties() {
        return store;
    }

    // Hooks

    /**
     * Records an event with the given name
     *
     * @param gaEventName An event name, with the prefix applied
     */
    protected void sendEvent(String gaEventName) {
        // No-op
    }

    /**
     * Records an event in the given category with the given label and value.
     *
     * @param category An event category
     * @param action   The name of the action to set
     * @param label    A string label for the event
     * @param value    The value to send with this hit
     */
    public void sendEventWithValue(String category, String action, String label, int value) {
        // No-op
    }

    /**
     * Called when the app moves to the foreground. A no-op in the default
     * implementation.
     */
    protected void onForegroundHook() {
        // do nothing
    }

    /**
     * Called when the app starts. A no-op in the default
     * implementation.
     */
    protected void onStartHook() {
        // do nothing
    }

    /**
     * Called when the app resumes. A no-op in the default
     * implementation.
     */
    protected void onResumeHook() {
        // do nothing
    }

    /**
     * Indicates whether this tracker's event count may be reset.
     *
     * @return {@code true} if the event count should be reset; {@code false} otherwise
     */
    protected boolean shouldResetEventCount() {
        return true;
    }

    /**
     * Indicates whether the current session counts events
     *
     * @return {@code true} if events are counted; {@code false} otherwise
     */
    public boolean isCountingEnabled() {
        return false;
    }
}
