/*
 * Lets Dagger create and inject SelectInternationalTeamFragment through generated code. attach
 * resolves the web-client binding and StickerFragment's members binding. injectMembers fills the
 * client field and then delegates to the parent binding for inherited fields. attach must run
 * before get or injectMembers, because both binding fields start out null.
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
public final class SelectInternationalTeamFragment$$InjectAdapter extends Binding<SelectInternationalTeamFragment> implements Provider<SelectInternationalTeamFragment>, MembersInjector<SelectInternationalTeamFragment> {
  /**
   * Resolved in attach; supplies the instance assigned to the fragment's client field.
   */
  private Binding<WebServiceClient> client;

  /**
   * Injects the fields declared by StickerFragment once this class's own field is set.
   */
  private Binding<StickerFragment> supertype;

  public SelectInternationalTeamFragment$$InjectAdapter() {
    // The first key is used to provide the fragment and the second to inject its members; false
    // marks the binding as not a singleton.
    super("net.peldanix.app.sticker.create.fragment.SelectInternationalTeamFragment", "members/net.peldanix.app.sticker.create.fragment.SelectInternationalTeamFragment", false, SelectInternationalTeamFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", SelectInternationalTeamFragment.class, getClass().getClassLoader());
    supertype = (Binding<StickerFragment>) linker.requestBinding("members/net.peldanix.app.sticker.create.fragment.StickerFragment", SelectInternationalTeamFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SelectInternationalTeamFragment get() {
    // Builds the fragment through its no-argument constructor, then injects it, so a provided
    // fragment already has its client set.
    SelectInternationalTeamFragment result = new SelectInternationalTeamFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SelectInternationalTeamFragment object) {
    // The subclass field is filled first, then the parent's members.
    object.client = client.get();
    supertype.injectMembers(object);
  }
}
