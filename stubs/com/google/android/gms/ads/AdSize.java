// Stand-in for the AdMob SDK class AdSize: the two banner sizes the adapter picks from. The
// stand-in AdView draws no size, so they hold nothing.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();

    private AdSize() {
    }
}
