/* Stand-in for the ad service's SDK, which is not rebuilt here: it serves no ad. */
package com.google.ads;

public interface Ad {
}
