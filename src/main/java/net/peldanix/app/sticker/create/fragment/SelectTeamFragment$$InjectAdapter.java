/*
 * Generated Dagger binding that constructs SelectTeamFragment and injects its members. attach
 * looks up the WebServiceClient binding and the StickerFragment members binding by key, and
 * getDependencies reports both to the graph. injectMembers sets the client field, then passes the
 * object to the parent binding for inherited fields.
 */
package net.peldanix.app.sticker.create.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

/**
 * A binding for members of fields and methods.
 */
public final class SelectTeamFragment$$InjectAdapter extends Binding<SelectTeamFragment> implements Provider<SelectTeamFragment>, MembersInjector<SelectTeamFragment> {
  /**
   * Filled by attach; its get() result goes into the fragment's client field.
   */
  private Binding<WebServiceClient> client;

  /**
   * Members binding of the parent class, used to inject fields StickerFragment declares.
   */
  private Binding<StickerFragment> supertype;

  public SelectTeamFragment$$InjectAdapter() {
    // Provide key and members key for this fragment; false means a new instance per request rather
    // than a singleton.
    super("net.peldanix.app.sticker.create.fragment.SelectTeamFragment", "members/net.peldanix.app.sticker.create.fragment.SelectTeamFragment", false, SelectTeamFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", SelectTeamFragment.class, getClass().getClassLoader());
    supertype = (Binding<StickerFragment>) linker.requestBinding("members/net.peldanix.app.sticker.create.fragment.StickerFragment", SelectTeamFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SelectTeamFragment get() {
    // A new fragment each call, injected before it is returned.
    SelectTeamFragment result = new SelectTeamFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SelectTeamFragment object) {
    // Own field first, then the inherited members.
    object.client = client.get();
    supertype.injectMembers(object);
  }
}
