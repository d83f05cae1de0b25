package net.peldanix.app.sticker.create.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

public final class ShareProfileStickerFragment$$InjectAdapter extends Binding<ShareProfileStickerFragment> implements Provider<ShareProfileStickerFragment>, MembersInjector<ShareProfileStickerFragment> {
  private Binding<WebServiceClient> webServiceClient;
  private Binding<StickerFragment> supertype;

  public ShareProfileStickerFragment$$InjectAdapter() {
    // The second key is the members-injection key, and false marks the binding as not a singleton.
    super("net.peldanix.app.sticker.create.fragment.ShareProfileStickerFragment", "members/net.peldanix.app.sticker.create.fragment.ShareProfileStickerFragment", false, ShareProfileStickerFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    webServiceClient = (Binding<WebServiceClient>)linker.requestBinding("net.peldanix.net.WebServiceClient", ShareProfileStickerFragment.class, getClass().getClassLoader());
    // Members-only binding for the superclass, so inherited @Inject fields are also filled.
    supertype = (Binding<StickerFragment>)linker.requestBinding("members/net.peldanix.app.sticker.create.fragment.StickerFragment", ShareProfileStickerFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather a complete list of the bindings for injectable
   * field on this target.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(webServiceClient);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of {@code ShareProfileStickerFragment}.
   */
  @Override
  public ShareProfileStickerFragment get() {
    ShareProfileStickerFragment result = new ShareProfileStickerFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any inherited from its superclass.
   *
   * @param object An object of type ShareProfileStickerFragment
   */
  @Override
  public void injectMembers(ShareProfileStickerFragment object) {
    // This class's own field is set first, then the superclass's fields.
    object.webServiceClient = webServiceClient.get();
    supertype.injectMembers(object);
  }
}
