/*
 * Creates ProfileFragment instances and fills their client field from the WebServiceClient binding
 * that the linker resolves in attach. attach must run before get or injectMembers, because client
 * is null until then.
 */
package net.peldanix.app;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

/**
 * A binding for {@link ProfileFragment}'s members.
 */
public final class ProfileFragment$$InjectAdapter extends Binding<ProfileFragment>
      implements Provider<ProfileFragment>, MembersInjector<ProfileFragment> {
   private Binding<net.peldanix.net.WebServiceClient> client;

   public ProfileFragment$$InjectAdapter() {
      // The false marks the binding as not a singleton, so each get builds a new fragment.
      super("net.peldanix.app.ProfileFragment", "members/net.peldanix.app.ProfileFragment", false, ProfileFragment.class);
   }

   @Override
   public void attach(Linker linker) {
      client = (Binding<net.peldanix.net.WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ProfileFragment.class, getClass().getClassLoader());
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(client);
   }

   @Override
   public ProfileFragment get() {
      ProfileFragment result = new ProfileFragment();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(ProfileFragment object) {
      // Each call asks the client binding again, so sharing depends on that binding's scope.
      object.client = client.get();
   }

}
