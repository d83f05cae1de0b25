/*
 * Dagger static injection for EditStickerFragment: attach asks the linker for the FontsManager
 * binding, and inject, which needs attach to have run first, writes the provided instance into the
 * fragment's static fontsManager field, which initLayout reads.
 */
package net.peldanix.app.sticker.create.fragment;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import net.peldanix.support.FontsManager;

/**
 * Injects the static members of {@link EditStickerFragment}.
 */
public final class EditStickerFragment$$StaticInjection extends StaticInjection {
  private Binding<FontsManager> fontsManager;

  public EditStickerFragment$$StaticInjection() {
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    fontsManager = (Binding<FontsManager>)linker.requestBinding("net.peldanix.support.FontsManager", EditStickerFragment.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    EditStickerFragment.fontsManager = fontsManager.get();
  }
}
