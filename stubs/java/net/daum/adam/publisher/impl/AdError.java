// Stand-in for the Daum AdAm SDK (not served here); it never has an ad.
package net.daum.adam.publisher.impl;

public enum AdError {
    AD_DOWNLOAD_ERROR_NOAD("No ad");

    private final String description;

    AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name() + ": " + description;
    }
}
