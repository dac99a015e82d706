// Stand-in for firebase-components' Provider, which the component factories here name but the first commit lacks.
package app.providers;

public interface InstanceProvider {
    Object get();
}
