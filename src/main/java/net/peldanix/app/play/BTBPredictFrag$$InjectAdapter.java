/*
 * Dagger binding that creates a BTBPredictFrag and fills its fields. attach asks the linker for a
 * WebServiceClient binding and for the members-only binding of ProfileFragment, and
 * getDependencies reports both as member-injection dependencies. get builds the fragment with its
 * no-argument constructor and then runs injectMembers. attach must run before get or
 * injectMembers, because both binding fields stay null until it does.
 */
package net.peldanix.app.play;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

/** Code gen for @{@link net.peldanix.app.play.BTBPredictFrag} */
public final class BTBPredictFrag$$InjectAdapter extends Binding<BTBPredictFrag>
        implements Provider<BTBPredictFrag>, MembersInjector<BTBPredictFrag> {
    private Binding<WebServiceClient> client;
    private Binding<ProfileFragment> supertype;

    public BTBPredictFrag$$InjectAdapter() {
        // The first key provides instances and the "members/" key injects fields only; false marks
        // the binding as not a singleton.
        super("net.peldanix.app.play.BTBPredictFrag", "members/net.peldanix.app.play.BTBPredictFrag",
                false, BTBPredictFrag.class);
    }

    @Override public void attach(Linker linker) {
        client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient",
                BTBPredictFrag.class, getClass().getClassLoader());
        // The "members/" prefix asks only for the superclass's field injection, not for a way to
        // construct a ProfileFragment.
        supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment",
                BTBPredictFrag.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(client);
        injectMembersBindings.add(supertype);
    }

    @Override public BTBPredictFrag get() {
        BTBPredictFrag result = new BTBPredictFrag();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(BTBPredictFrag object) {
        object.client = client.get();
        // The client field is set first, then the superclass binding injects the fields
        // ProfileFragment declares.
        supertype.injectMembers(object);
    }
}
