/*
 * Dagger binding that builds a MusicOffline and fills its injected fields. attach() must run
 * first: it asks the linker for the bindings of MediaPlayerSingleton and of BaseFragment's
 * members. getDependencies() reports both bindings as members-injection needs, since they fill
 * fields rather than constructor arguments. get() constructs a new, non-singleton instance and
 * passes it to injectMembers(), which sets mMediaPlayer and then lets the BaseFragment binding
 * fill the inherited fields.
 */
package vn.mirabex.nightclubstrobelight;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

/**
 * Injects the {@code @Inject} annotated fields of {@link MusicOffline}.
 */
public final class MusicOffline$$InjectAdapter extends Binding<MusicOffline> {

  // Bindings
  private Binding<MediaPlayerSingleton> mMediaPlayer;
  /**
   * Members binding of the superclass, so fields declared in BaseFragment are filled after this
   * class's own.
   */
  private Binding<BaseFragment> supertype;

  public MusicOffline$$InjectAdapter() {
    super(
      "vn.mirabex.nightclubstrobelight.MusicOffline",    // Key
      "members/vn.mirabex.nightclubstrobelight.MusicOffline", // Members key
      false, // Singleton?
      MusicOffline.class    // Injected class
    );
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mMediaPlayer = (Binding<MediaPlayerSingleton>) linker.requestBinding(
      "vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton",
      MusicOffline.class,
      getClass().getClassLoader()
    );

    supertype = (Binding<BaseFragment>)linker.requestBinding(
      "members/vn.mirabex.nightclubstrobelight.BaseFragment",
      MusicOffline.class,
      getClass().getClassLoader(),
      false,
      true
    );
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMediaPlayer);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MusicOffline get() {
    MusicOffline result = new MusicOffline();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MusicOffline object) {
    // Needs attach() to have run first, or mMediaPlayer is still null here.
    object.mMediaPlayer = mMediaPlayer.get();
    supertype.injectMembers(object);
  }

}
