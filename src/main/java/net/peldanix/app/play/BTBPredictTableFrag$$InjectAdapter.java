/*
 * Dagger binding that creates a BTBPredictTableFrag and fills its fields. attach requests a
 * WebServiceClient binding and the members-only binding of ProfileFragment, and getDependencies
 * reports both as member-injection dependencies. get constructs the fragment with its no-argument
 * constructor and then calls injectMembers. Both binding fields stay null until attach runs, so
 * attach must come before get or injectMembers.
 */
package net.peldanix.app.play;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import net.peldanix.app.ProfileFragment;
import net.peldanix.net.WebServiceClient;

/** Code gen for @{@link net.peldanix.app.play.BTBPredictTableFrag} */
public final class BTBPredictTableFrag$$InjectAdapter extends Binding<BTBPredictTableFrag>
        implements Provider<BTBPredictTableFrag>, MembersInjector<BTBPredictTableFrag> {
    private Binding<WebServiceClient> client;
    private Binding<ProfileFragment> supertype;

    public BTBPredictTableFrag$$InjectAdapter() {
        // The plain key provides instances and the "members/" key injects fields only; false marks
        // the binding as not a singleton.
        super("net.peldanix.app.play.BTBPredictTableFrag", "members/net.peldanix.app.play.BTBPredictTableFrag",
                false, BTBPredictTableFrag.class);
    }

    @Override
    public void attach(Linker linker) {
        client = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient",
                BTBPredictTableFrag.class, getClass().getClassLoader());
        // The "members/" prefix requests only the superclass's field injection, not construction.
        supertype = (Binding<ProfileFragment>) linker.requestBinding("members/net.peldanix.app.ProfileFragment",
                BTBPredictTableFrag.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(client);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BTBPredictTableFrag get() {
        BTBPredictTableFrag result = new BTBPredictTableFrag();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BTBPredictTableFrag object) {
        // The client is assigned before the superclass binding injects the fields ProfileFragment
        // declares.
        object.client = client.get();
        supertype.injectMembers(object);
    }
}
