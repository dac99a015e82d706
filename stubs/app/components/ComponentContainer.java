// Stand-in for firebase-components' ComponentContainer, which app/components names but the first commit lacks.
package app.components;

import app.providers.InstanceProvider;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    InstanceProvider getProvider(Class type);

    Set setOf(Class type);
}
