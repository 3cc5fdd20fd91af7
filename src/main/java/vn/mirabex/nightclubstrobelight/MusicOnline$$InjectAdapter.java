/*
 * Dagger binding that creates and member-injects MusicOnline. attach asks the linker for the
 * MediaPlayerSingleton binding and the BaseFragment members binding, and getDependencies reports
 * both as member-injection dependencies. get and injectMembers fill the mMediaPlayer field and
 * then run the superclass injection. attach must run before get or injectMembers, because both
 * read the bindings it stores.
 */
package vn.mirabex.nightclubstrobelight;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

public final class MusicOnline$$InjectAdapter extends Binding<MusicOnline> {

  // @javax.inject.Inject()/members/vn.mirabex.nightclubstrobelight.BaseFragment
  private Binding<BaseFragment> supertype;

  // @javax.inject.Inject()/vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton
  private Binding<MediaPlayerSingleton> mMediaPlayer;

  public MusicOnline$$InjectAdapter() {
    super("vn.mirabex.nightclubstrobelight.MusicOnline", "members/vn.mirabex.nightclubstrobelight.MusicOnline",
        false, MusicOnline.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mMediaPlayer = (Binding<MediaPlayerSingleton>) linker.requestBinding("vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton", MusicOnline.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/vn.mirabex.nightclubstrobelight.BaseFragment", MusicOnline.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMediaPlayer);
    injectMembersBindings.add(supertype);
  }


  @Override public MusicOnline get() {
    MusicOnline result = new MusicOnline();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MusicOnline object) {
    // The subclass field is set first, then the supertype binding injects the fields that
    // BaseFragment declares.
    object.mMediaPlayer = mMediaPlayer.get();
    supertype.injectMembers(object);
  }

}
