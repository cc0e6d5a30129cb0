// Stand-in for com.tealium.library.Tealium (Tealium tag management library, not served here).
// Instances are kept by name; tracked events and views are kept in memory and sent nowhere, and
// no tag-management web view is created, so the web view listeners are never called.
package com.tealium.library;

import android.app.Application;

import com.tealium.internal.listeners.WebViewCreatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Tealium {

    public static final class Config {
        private final Application application;
        private final String accountName;
        private final String profileName;
        private final String environmentName;
        private final Set<WebViewCreatedListener> eventListeners = new LinkedHashSet<>();
        private String forceOverrideLogLevel;

        private Config(Application application, String accountName, String profileName, String environmentName) {
            this.application = application;
            this.accountName = accountName;
            this.profileName = profileName;
            this.environmentName = environmentName;
        }

        public static Config create(Application application, String accountName, String profileName, String environmentName) {
            if (application == null) {
                throw new IllegalArgumentException("application must not be null.");
            }
            return new Config(application, accountName, profileName, environmentName);
        }

        public Set<WebViewCreatedListener> getEventListeners() {
            return eventListeners;
        }

        public void setForceOverrideLogLevel(String logLevel) {
            this.forceOverrideLogLevel = logLevel;
        }
    }

    /** One kept call: "event" or "view", its name and a copy of its data. */
    public static final class Dispatch {
        public final String type;
        public final String name;
        public final Map<String, Object> data;

        Dispatch(String type, String name, Map<String, ?> data) {
            this.type = type;
            this.name = name;
            this.data = data == null ? new HashMap<String, Object>() : new HashMap<String, Object>(data);
        }
    }

    private static final Map<String, Tealium> INSTANCES = new HashMap<>();

    private final Config config;
    private final List<Dispatch> dispatches = new ArrayList<>();

    private Tealium(Config config) {
        this.config = config;
    }

    /** Creates the named instance, replacing any earlier one of that name. */
    public static Tealium createInstance(String name, Config config) {
        if (name == null || config == null) {
            throw new IllegalArgumentException("name and config must not be null.");
        }
        Tealium tealium = new Tealium(config);
        synchronized (INSTANCES) {
            INSTANCES.put(name, tealium);
        }
        return tealium;
    }

    /** The named instance, or null when none has been created. */
    public static Tealium getInstance(String name) {
        synchronized (INSTANCES) {
            return INSTANCES.get(name);
        }
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        synchronized (dispatches) {
            dispatches.add(new Dispatch("event", eventName, data));
        }
    }

    public void trackView(String viewName, Map<String, ?> data) {
        synchronized (dispatches) {
            dispatches.add(new Dispatch("view", viewName, data));
        }
    }

    /** The calls tracked so far, oldest first (for the host; nothing is sent anywhere). */
    public List<Dispatch> getDispatches() {
        synchronized (dispatches) {
            return Collections.unmodifiableList(new ArrayList<>(dispatches));
        }
    }
}
