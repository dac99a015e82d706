/*
 * Contract for a source that lists the component descriptors it contributes.
 */
package app.components;

import java.util.List;

public interface ComponentRegistrar {
   List<ComponentDescriptor<?>> getComponents();
}
