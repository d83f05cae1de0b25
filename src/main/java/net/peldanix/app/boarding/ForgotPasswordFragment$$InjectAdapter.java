/*
 * Dagger binding that builds ForgotPasswordFragment and fills its client field. attach resolves
 * the WebServiceClient binding through the linker, and getDependencies reports it. get and
 * injectMembers then read from that binding. client stays null until attach has run, so injection
 * depends on linking first.
 */
package net.peldanix.app.boarding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

/**
 * This code is generated using dagger's type adapter.
 */
public final class ForgotPasswordFragment$$InjectAdapter extends Binding<ForgotPasswordFragment>
        implements Provider<ForgotPasswordFragment>, MembersInjector<ForgotPasswordFragment> {
    private Binding<WebServiceClient> client;

    public ForgotPasswordFragment$$InjectAdapter() {
        // Passes the provide key, the members-injection key, false so the binding is not a
        // singleton, and the class that requires it.
        super("net.peldanix.app.boarding.ForgotPasswordFragment", "members/net.peldanix.app.boarding.ForgotPasswordFragment", false, ForgotPasswordFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", ForgotPasswordFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members-injection dependency only, because the fragment is built with its
        // no-argument constructor.
        injectMembersBindings.add(client);
    }

    @Override
    public ForgotPasswordFragment get() {
        ForgotPasswordFragment result = new ForgotPasswordFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ForgotPasswordFragment object) {
        object.client = client.get();
    }

}
