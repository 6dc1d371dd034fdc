// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): no network, no ads.
package com.facebook.ads;

public interface Ad {
}
