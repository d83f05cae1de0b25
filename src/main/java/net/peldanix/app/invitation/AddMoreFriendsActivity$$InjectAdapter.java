/*
 * Dagger binding that supplies AddMoreFriendsActivity and fills its client field. attach looks up
 * the WebServiceClient binding through the linker, and getDependencies reports it as needed only
 * for member injection. get builds a fresh activity on every call, with no singleton caching, and
 * then injects it.
 */
package net.peldanix.app.invitation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.net.WebServiceClient;

public final class AddMoreFriendsActivity$$InjectAdapter extends Binding<AddMoreFriendsActivity>
        implements Provider<AddMoreFriendsActivity>, MembersInjector<AddMoreFriendsActivity> {
    private Binding<WebServiceClient> client;

    public AddMoreFriendsActivity$$InjectAdapter() {
        super("net.peldanix.app.invitation.AddMoreFriendsActivity", "members/net.peldanix.app.invitation.AddMoreFriendsActivity", NOT_SINGLETON, AddMoreFriendsActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        client = (Binding<WebServiceClient>)linker.requestBinding("net.peldanix.net.WebServiceClient", AddMoreFriendsActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(client);
    }

    @Override
    public AddMoreFriendsActivity get() {
        AddMoreFriendsActivity result = new AddMoreFriendsActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AddMoreFriendsActivity object) {
        // attach must have run first; until then client is still null here.
        object.client = client.get();
    }
}
