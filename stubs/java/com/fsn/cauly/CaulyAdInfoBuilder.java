// Stand-in for the Cauly SDK (not served here); it never has an ad.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    public CaulyAdInfoBuilder(String appCode) {
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
