/*
 * A Dagger 1 adapter that registers the two provider methods of DaggerDependencyModule with the
 * object graph by key string. FlashManager and MediaPlayerSingleton are then built by calling the
 * module. INJECTS lists the member-injection keys for the four classes the module declares.
 * getBindings contributes one ProvidesBinding per method, each holding the module instance and
 * forwarding get to it.
 */
package vn.mirabex.nightclubstrobelight;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

/**
 * A manifest of {@code @Provides} methods for DaggerDependencyModule.
 */
public final class DaggerDependencyModule$$ModuleAdapter extends ModuleAdapter<DaggerDependencyModule> {
  private static final String[] INJECTS = { "members/vn.mirabex.nightclubstrobelight.MainActivity", "members/vn.mirabex.nightclubstrobelight.MusicOffline", "members/vn.mirabex.nightclubstrobelight.MusicOnline", "members/vn.mirabex.nightclubstrobelight.MusicManager", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public DaggerDependencyModule$$ModuleAdapter() {
    // The arguments are the module class, injects, static injections, overrides false, includes,
    // complete true and library false.
    super(DaggerDependencyModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  public static final class ProvideFlashManagerProvidesAdapter extends ProvidesBinding<FlashManager> {
    private final DaggerDependencyModule module;

    public ProvideFlashManagerProvidesAdapter(DaggerDependencyModule module) {
      // The true flag marks the binding as a singleton, matching @Singleton on the method, so the
      // graph reuses the first result of get.
      super("vn.mirabex.nightclubstrobelight.FlashManager", true, "vn.mirabex.nightclubstrobelight.DaggerDependencyModule", "provideFlashManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public FlashManager get() {
      return module.provideFlashManager();
    }
  }

  public static final class ProvideMediaPlayerSingletonProvidesAdapter extends ProvidesBinding<MediaPlayerSingleton> {
    private final DaggerDependencyModule module;

    public ProvideMediaPlayerSingletonProvidesAdapter(DaggerDependencyModule module) {
      super("vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton", true, "vn.mirabex.nightclubstrobelight.DaggerDependencyModule", "provideMediaPlayerSingleton");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MediaPlayerSingleton get() {
      return module.provideMediaPlayerSingleton();
    }
  }

  @Override public DaggerDependencyModule newModule() {
    return new DaggerDependencyModule();
  }

  @Override public void getBindings(BindingsGroup map, DaggerDependencyModule module) {
    // These keys must equal the fully qualified type names that injection looks up, or the binding
    // is never found.
    map.contributeProvidesBinding("vn.mirabex.nightclubstrobelight.FlashManager", new ProvideFlashManagerProvidesAdapter(module));
    map.contributeProvidesBinding("vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton", new ProvideMediaPlayerSingletonProvidesAdapter(module));
  }
}
