package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (the version with onLoggingImpression is not
 * served): an ad that reports to a listener.
 */
public interface Ad {
}
