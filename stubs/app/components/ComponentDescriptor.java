// Stand-in for firebase-components' Component: the factory that makes one component.
package app.components;

public final class ComponentDescriptor<T> {
    public final ComponentFactory<T> factory;

    public ComponentDescriptor(ComponentFactory<T> factory) {
        this.factory = factory;
    }
}
