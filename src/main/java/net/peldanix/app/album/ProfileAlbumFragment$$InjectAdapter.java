/*
 * Dagger 1 members-injection binding for ProfileAlbumFragment. attach looks up bindings for the
 * web client, the dispatcher and the ProfileFragment supertype by key, and getDependencies reports
 * them to the graph. get and injectMembers then fill the fragment's fields from those bindings.
 * attach must run before get or injectMembers, because the three binding fields stay null until it
 * does.
 */
package net.peldanix.app.album;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.MessageDispatcher;

/**
 * A binding for {@code members/net.peldanix.app.album.ProfileAlbumFragment}
 */
public final class ProfileAlbumFragment$$InjectAdapter extends Binding<ProfileAlbumFragment> implements Provider<ProfileAlbumFragment>, MembersInjector<ProfileAlbumFragment> {
  private Binding<WebServiceClient> client;
  private Binding<MessageDispatcher> dispatcher;
  private Binding<ProfileFragment> supertype;

  public ProfileAlbumFragment$$InjectAdapter() {
    // The provide key is the plain class name and the members key carries the members/ prefix;
    // false marks the binding as not a singleton, so each get builds a new fragment.
    super("net.peldanix.app.album.ProfileAlbumFragment", "members/net.peldanix.app.album.ProfileAlbumFragment", false, ProfileAlbumFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ProfileAlbumFragment.class, getClass().getClassLoader());
    dispatcher = (Binding<MessageDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", ProfileAlbumFragment.class, getClass().getClassLoader());
    // The supertype is requested by its members/ key, so the same graph fills the fields declared
    // in ProfileFragment.
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", ProfileAlbumFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(dispatcher);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProfileAlbumFragment get() {
    ProfileAlbumFragment result = new ProfileAlbumFragment();
    // A fragment returned by get already has client, dispatcher and the supertype's fields set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileAlbumFragment object) {
    object.client = client.get();
    object.dispatcher = dispatcher.get();
    // Fields declared in ProfileAlbumFragment are set first, then the supertype binding injects
    // the ones declared in ProfileFragment.
    supertype.injectMembers(object);
  }
}
