package net.peldanix.app.sticker.create.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.sticker.create.views.FragmentViewsCache;

/**
 * A binding representing a type that can be injected or provided. This binding can also be used to
 * inject members of instances of {@link EditStickerFragment}.
 */
public final class EditStickerFragment$$InjectAdapter extends Binding<EditStickerFragment>
    implements Provider<EditStickerFragment>, MembersInjector<EditStickerFragment> {
  /**
   * One binding per injected member. The names match the fields set in injectMembers.
   */
  private Binding<StickerFragmentFactory> stickerFragmentFactory;
  private Binding<FragmentViewsCache> fragmentViewsCache;
  /**
   * Binding that injects the members declared by StickerFragment.
   */
  private Binding<StickerFragment> supertype;

  public EditStickerFragment$$InjectAdapter() {
    super("net.peldanix.app.sticker.create.fragment.EditStickerFragment", "members/net.peldanix.app.sticker.create.fragment.EditStickerFragment", false, EditStickerFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    stickerFragmentFactory = (Binding<StickerFragmentFactory>)linker.requestBinding("net.peldanix.app.sticker.create.fragment.StickerFragmentFactory", EditStickerFragment.class, getClass().getClassLoader());
    fragmentViewsCache = (Binding<FragmentViewsCache>)linker.requestBinding("net.peldanix.app.sticker.create.views.FragmentViewsCache", EditStickerFragment.class, getClass().getClassLoader());
    // The "members/" key with these flags asks only for member injection of the superclass, not
    // for a way to construct it.
    supertype = (Binding<StickerFragment>)linker.requestBinding("members/net.peldanix.app.sticker.create.fragment.StickerFragment", EditStickerFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather lists of dependencies for the given instance.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(stickerFragmentFactory);
    injectMembersBindings.add(fragmentViewsCache);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates and injects a new instance of {@link EditStickerFragment}.
   */
  @Override public EditStickerFragment get() {
    EditStickerFragment result = new EditStickerFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies of an existing instance of
   * {@link EditStickerFragment}.
   * 
   * @param object an existing instance to inject dependencies into.
   */
  @Override public void injectMembers(EditStickerFragment object) {
    object.stickerFragmentFactory = stickerFragmentFactory.get();
    object.fragmentViewsCache = fragmentViewsCache.get();
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
