/*
 * Supplies LiveFragment instances to a dependency-injection graph and fills their injected fields.
 * attach must run first. It asks the linker for bindings of the web client, the dispatcher and the
 * read-status store, plus the members binding of ProfileFragment. getDependencies then reports all
 * four as members-injection dependencies. get builds a new fragment with the no-argument
 * constructor and hands it to injectMembers, which sets the three fields and then lets the
 * supertype binding fill the fields declared higher up the class chain.
 */
package net.peldanix.app.live;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.app.chat.MessageReadStatusStore;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dispatcher.MessageDispatcher;

/**
 * A binding representing field injections on LiveFragment.
 */
public final class LiveFragment$$InjectAdapter extends Binding<LiveFragment> implements Provider<LiveFragment>, MembersInjector<LiveFragment> {
  private Binding<WebServiceClient> client;
  private Binding<MessageDispatcher> messageDispatcher;
  private Binding<MessageReadStatusStore> readStatusStore;
  private Binding<net.peldanix.app.ProfileFragment> supertype;

  public LiveFragment$$InjectAdapter() {
    // The second key carries the "members/" prefix used for members-only injection, and false
    // marks the binding as not a singleton.
    super("net.peldanix.app.live.LiveFragment", "members/net.peldanix.app.live.LiveFragment", false, LiveFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", LiveFragment.class, getClass().getClassLoader());
    messageDispatcher = (Binding<MessageDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", LiveFragment.class, getClass().getClassLoader());
    readStatusStore = (Binding<MessageReadStatusStore>) linker.requestBinding("net.peldanix.app.chat.MessageReadStatusStore", LiveFragment.class, getClass().getClassLoader());
    // The two extra flags let ProfileFragment's members binding be requested even if that class
    // declares no injected fields of its own.
    supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment", LiveFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(messageDispatcher);
    injectMembersBindings.add(readStatusStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LiveFragment get() {
    LiveFragment result = new LiveFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LiveFragment object) {
    object.client = client.get();
    object.messageDispatcher = messageDispatcher.get();
    object.readStatusStore = readStatusStore.get();
    // The superclass fields are injected after this class's own three fields.
    supertype.injectMembers(object);
  }
}
