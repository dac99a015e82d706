// Stand-in for firebase-components' RestrictedComponentContainer: what a component's factory may look up.
package app.components;

import app.providers.InstanceProvider;

import java.util.Set;

public final class ComponentContext implements ComponentContainer {
    public final ComponentDescriptor descriptor;
    public final ComponentContainer container;

    public ComponentContext(ComponentDescriptor descriptor, ComponentContainer container) {
        this.descriptor = descriptor;
        this.container = container;
    }

    /**
     * Forwards every lookup unchecked, unlike firebase-components, which throws for a type the
     * component did not declare as a dependency.
     */
    public <T> T get(Class<T> type) {
        return container.get(type);
    }

    public InstanceProvider getProvider(Class type) {
        return container.getProvider(type);
    }

    public Set setOf(Class type) {
        return container.setOf(type);
    }
}
