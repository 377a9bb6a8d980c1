// Stand-in for the ads SDK's AdListener, which is not served here.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; the SDK has more callbacks.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
