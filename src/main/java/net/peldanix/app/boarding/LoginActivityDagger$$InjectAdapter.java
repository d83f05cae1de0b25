/*
 * Dagger binding that creates LoginActivityDagger instances and fills their injected members.
 * attach looks up two bindings through the Linker: WebServiceClient, and the members binding of
 * DaggerFragmentActivity. get builds the activity with its no-argument constructor and passes it
 * to injectMembers. attach must run before get or injectMembers, because both read the bindings it
 * sets.
 */
package net.peldanix.app.boarding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;
import net.peldanix.support.dagger.DaggerFragmentActivity;

/**
 * A {@code Binding<LoginActivityDagger>} implementation which creates
 * {@code LoginActivityDagger} instances and injects their {@code @Inject}
 * members, including those of the supertype.
 */
public final class LoginActivityDagger$$InjectAdapter extends Binding<LoginActivityDagger>
    implements Provider<LoginActivityDagger>, MembersInjector<LoginActivityDagger> {
  private Binding<WebServiceClient> client;
  private Binding<DaggerFragmentActivity> supertype;

  public LoginActivityDagger$$InjectAdapter() {
    // The first key provides instances and the "members/" key injects members; false marks the
    // binding as not a singleton.
    super("net.peldanix.app.boarding.LoginActivityDagger", "members/net.peldanix.app.boarding.LoginActivityDagger", false, LoginActivityDagger.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", LoginActivityDagger.class, getClass().getClassLoader());
    supertype = (Binding<DaggerFragmentActivity>) linker.requestBinding("members/net.peldanix.support.dagger.DaggerFragmentActivity", LoginActivityDagger.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(client);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoginActivityDagger get() {
    LoginActivityDagger result = new LoginActivityDagger();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoginActivityDagger object) {
    object.client = client.get();
    // The own field is set first, then the supertype's members are injected.
    supertype.injectMembers(object);
  }

}
