/*
 * Dagger static-injection adapter that fills the text view's static fonts manager field. attach
 * must run before inject so the binding exists.
 */
package net.peldanix.views;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import net.peldanix.support.FontsManager;

public final class TextView$$StaticInjection extends StaticInjection {
  private Binding<FontsManager> fontsManager;

  @Override public void attach(Linker linker) {
    // The binding is looked up by the fonts manager's class name, with the text view named as the
    // requester.
    fontsManager = (Binding<FontsManager>) linker.requestBinding("net.peldanix.support.FontsManager", TextView.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    TextView.fontsManager = fontsManager.get();
  }
}
