/*
 * Dagger binding that creates ChatImagePopUp with its no-argument constructor and injects its one
 * field, the web service client. attach must resolve that binding before get or injectMembers is
 * used. Its only dependency is a members-injection dependency.
 */
package net.peldanix.app.chat;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

public final class ChatImagePopUp$$InjectAdapter extends Binding<ChatImagePopUp> implements Provider<ChatImagePopUp>, MembersInjector<ChatImagePopUp> {
  private Binding<WebServiceClient> client;

  public ChatImagePopUp$$InjectAdapter() {
    super("net.peldanix.app.chat.ChatImagePopUp", "members/net.peldanix.app.chat.ChatImagePopUp", false, ChatImagePopUp.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ChatImagePopUp.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
  }

  @Override
  public ChatImagePopUp get() {
    // The constructor takes no arguments, so the client reaches the instance only through
    // injectMembers.
    ChatImagePopUp result = new ChatImagePopUp();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChatImagePopUp object) {
    object.client = client.get();
  }

}
