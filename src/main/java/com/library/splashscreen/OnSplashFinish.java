package com.library.splashscreen;

/**
 * Posted on the default EventBus once, when SplashActivity closes.
 */
public class OnSplashFinish {
}
