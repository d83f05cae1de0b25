/*
 * Injects the dependencies of a StickerFragment into Dagger's runtime graph. attach resolves a
 * binding for each injected field and for the NavigationFragment superclass. getDependencies
 * reports those bindings so the graph can link them. injectMembers fills the four fields and then
 * delegates to the superclass binding. attach must run before the other two methods, since both
 * read the bindings it sets.
 */
package net.peldanix.app.sticker.create.fragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import net.peldanix.app.sticker.create.StickerModel;
import net.peldanix.net.WebServiceClient;
import net.peldanix.support.FontsManager;
import net.peldanix.support.dispatcher.MessageDispatcher;
import net.peldanix.support.fragment.NavigationFragment;

/**
 * Dagger members injector for StickerFragment.
 */
public final class StickerFragment$$InjectAdapter extends Binding<StickerFragment> implements MembersInjector<StickerFragment> {
    /**
     * Bindings resolved in attach; each one supplies the value for the StickerFragment field of
     * the same name.
     */
    private Binding<MessageDispatcher> messageDispatcher;
    private Binding<FontsManager> fontsManager;
    private Binding<WebServiceClient> webServiceClient;
    private Binding<StickerModel> stickerModel;
    private Binding<NavigationFragment> supertype;

    /**
     * A null provide key with the members key means this binding can only inject members into an
     * existing instance, never create one; false marks it as not a singleton.
     */
    public StickerFragment$$InjectAdapter() {
        super(null, "members/net.peldanix.app.sticker.create.fragment.StickerFragment", false, StickerFragment.class);
    }
    @Override public void attach(Linker linker) {
        messageDispatcher = (Binding<MessageDispatcher>) linker.requestBinding("net.peldanix.support.dispatcher.MessageDispatcher", StickerFragment.class, getClass().getClassLoader());
        fontsManager = (Binding<FontsManager>) linker.requestBinding("net.peldanix.support.FontsManager", StickerFragment.class, getClass().getClassLoader());
        webServiceClient = (Binding<WebServiceClient>) linker.requestBinding("net.peldanix.net.WebServiceClient", StickerFragment.class, getClass().getClassLoader());
        stickerModel = (Binding<StickerModel>) linker.requestBinding("net.peldanix.app.sticker.create.StickerModel", StickerFragment.class, getClass().getClassLoader());
        // Superclass members binding, requested with mustHaveInjections false, so linking does not
        // require NavigationFragment itself to declare injected members.
        supertype = (Binding<NavigationFragment>) linker.requestBinding("members/net.peldanix.support.fragment.NavigationFragment", StickerFragment.class, getClass().getClassLoader(), false, true);
    }
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(messageDispatcher);
        injectMembersBindings.add(fontsManager);
        injectMembersBindings.add(webServiceClient);
        injectMembersBindings.add(stickerModel);
        injectMembersBindings.add(supertype);
    }
    /**
     * The subclass fields are set first, then the superclass binding injects the inherited members
     * into the same object.
     */
    @Override public void injectMembers(StickerFragment object) {
        object.messageDispatcher = messageDispatcher.get();
        object.fontsManager = fontsManager.get();
        object.webServiceClient = webServiceClient.get();
        object.stickerModel = stickerModel.get();
        supertype.injectMembers(object);
    }
}
