/*
 * Creates LaunchActivity instances and fills their client field using the Dagger binding contract.
 * attach looks up the WebServiceClient binding from the linker, getDependencies reports it as a
 * members dependency, and get or injectMembers then read from it. attach must run before get or
 * injectMembers, because client stays null until it does.
 */
package net.peldanix.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

/**
 * A binding for {@link net.peldanix.app.LaunchActivity}'s members.
 */
public final class LaunchActivity$$InjectAdapter extends Binding<net.peldanix.app.LaunchActivity>
      implements Provider<net.peldanix.app.LaunchActivity>, MembersInjector<net.peldanix.app.LaunchActivity> {
   private Binding<net.peldanix.net.WebServiceClient> client;

   public LaunchActivity$$InjectAdapter() {
      // The false marks this binding as not a singleton, so each get builds a new activity.
      super("net.peldanix.app.LaunchActivity", "members/net.peldanix.app.LaunchActivity", false, net.peldanix.app.LaunchActivity.class);
   }

   @Override
   public void attach(Linker linker) {
      client = (Binding<net.peldanix.net.WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", net.peldanix.app.LaunchActivity.class, getClass().getClassLoader());
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Only the members set is filled because the constructor takes no injected arguments; the
      // client is needed only for field injection.
      injectMembersBindings.add(client);
   }

   @Override
   public net.peldanix.app.LaunchActivity get() {
      net.peldanix.app.LaunchActivity result = new net.peldanix.app.LaunchActivity();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(net.peldanix.app.LaunchActivity object) {
      // Each call asks the client binding again, so whether instances share one client depends on
      // that binding's scope.
      object.client = client.get();
   }

}
