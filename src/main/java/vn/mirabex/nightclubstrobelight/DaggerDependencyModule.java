/*
 * A Dagger module for MainActivity, MusicOffline, MusicOnline and MusicManager. It supplies
 * FlashManager and MediaPlayerSingleton from each class's getInstance, marked @Singleton so the
 * graph keeps one of each.
 */
package vn.mirabex.nightclubstrobelight;

import dagger.Provides;

import javax.inject.Singleton;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

@dagger.Module(
        injects = {
                MainActivity.class,
                MusicOffline.class,
                MusicOnline.class,
                MusicManager.class
        }
)
public class DaggerDependencyModule {
    @Provides
    @Singleton
    FlashManager provideFlashManager() {
        return FlashManager.getInstance();
    }

    @Provides
    @Singleton
    MediaPlayerSingleton provideMediaPlayerSingleton()  {
        return MediaPlayerSingleton.getInstance();
    }

}
