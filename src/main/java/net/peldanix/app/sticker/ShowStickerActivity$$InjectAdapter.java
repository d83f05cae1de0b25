/*
 * Dagger binding for ShowStickerActivity that supplies its injected WebServiceClient field. attach
 * looks up the client binding by its key, and getDependencies reports it as a members-injection
 * dependency. injectMembers copies client.get() into the activity's field, and get builds a new
 * activity and injects it.
 */
package net.peldanix.app.sticker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

public final class ShowStickerActivity$$InjectAdapter extends Binding<ShowStickerActivity>
    implements Provider<ShowStickerActivity>, MembersInjector<ShowStickerActivity> {
  private Binding<WebServiceClient> client;

  public ShowStickerActivity$$InjectAdapter() {
    super("net.peldanix.app.sticker.ShowStickerActivity", "members/net.peldanix.app.sticker.ShowStickerActivity", false, ShowStickerActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ShowStickerActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
  }

  @Override
  public ShowStickerActivity get() {
    ShowStickerActivity result = new ShowStickerActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ShowStickerActivity object) {
    // attach must have run first, or client is still null here.
    object.client = client.get();
  }

}
