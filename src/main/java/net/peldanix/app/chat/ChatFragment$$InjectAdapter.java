/*
 * Dagger binding that builds ChatFragment with its no-argument constructor and fills its injected
 * fields. attach must resolve the dependency bindings by key before get or injectMembers is
 * called. After its own three fields are set, the ProfileFragment members binding injects the
 * superclass fields.
 */
package net.peldanix.app.chat;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.MessageDispatcher;

public final class ChatFragment$$InjectAdapter extends Binding<ChatFragment> implements Provider<ChatFragment>, MembersInjector<ChatFragment> {
  private Binding<WebServiceClient> client;
  private Binding<MessageDispatcher> messageDispatcher;
  private Binding<MessageReadStatusStore> readStatusStore;
  private Binding<ProfileFragment> supertype;

  public ChatFragment$$InjectAdapter() {
    // The keys identify the provided type and its members binding; false marks it as not a
    // singleton.
    super("net.peldanix.app.chat.ChatFragment", "members/net.peldanix.app.chat.ChatFragment", false, ChatFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ChatFragment.class, getClass().getClassLoader());
    messageDispatcher = (Binding<MessageDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", ChatFragment.class, getClass().getClassLoader());
    readStatusStore = (Binding<MessageReadStatusStore>) linker.requestBinding("net.peldanix.app.chat.MessageReadStatusStore", ChatFragment.class, getClass().getClassLoader());
    // The "members/" key asks for ProfileFragment's field-injection binding rather than a provider
    // of ProfileFragment, so only its fields get injected.
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", ChatFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All are member-injection dependencies; there are no constructor dependencies.
    injectMembersBindings.add(client);
    injectMembersBindings.add(messageDispatcher);
    injectMembersBindings.add(readStatusStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChatFragment get() {
    // Members injection is the only way dependencies arrive, since the constructor takes none.
    ChatFragment result = new ChatFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChatFragment object) {
    object.client = client.get();
    object.messageDispatcher = messageDispatcher.get();
    object.readStatusStore = readStatusStore.get();
    // This class's own fields are set first, then the superclass fields are injected into the same
    // instance.
    supertype.injectMembers(object);
  }

}
