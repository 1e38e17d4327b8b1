/*
 * Lets Robolectric's LocationManager accept the test-provider calls. Enabling, disabling and
 * location updates are routed into ShadowLocationManager's provider state and simulated locations.
 */
package com.peldevo.gps;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's LocationManager has no test providers: this gives it the platform's, so the
 * locations MockService reports reach getLastKnownLocation and the location listeners.
 */
@Implements(LocationManager.class)
public class ShadowTestProviders extends ShadowLocationManager {

    /**
     * Nothing needs registering: the provider starts to count once setTestProviderEnabled enables
     * it.
     */
    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        // Removing the provider only disables it in the shadow.
        setProviderEnabled(provider, false);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        // Passes a copy, so later changes by the caller to its Location do not alter the reported
        // fix.
        simulateLocation(provider, new Location(location));
    }
}
