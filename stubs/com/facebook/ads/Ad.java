// Stand-in for the Audience Network Ad interface: implemented by every ad object,
// so listener callbacks receive the ad itself.
package com.facebook.ads;

public interface Ad {
}
