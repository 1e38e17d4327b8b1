// Stand-in for the Daum AdAm SDK (not served here); it never has an ad.
package net.daum.adam.publisher;

import net.daum.adam.publisher.impl.AdError;

public class AdView {
    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }
}
