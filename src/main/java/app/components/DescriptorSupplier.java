/*
 * Supplies component instances on demand. Each get() wraps the stored descriptor and container in
 * a new ComponentContext and asks the descriptor's factory to create the object. This supplier
 * keeps no instance itself.
 */
package app.components;

import app.providers.InstanceProvider;

public final class DescriptorSupplier implements InstanceProvider {
   public final ComponentContainer container;
   public final ComponentDescriptor descriptor;

   public DescriptorSupplier(ComponentContainer container, ComponentDescriptor descriptor) {
      this.container = container;
      this.descriptor = descriptor;
   }

   @Override
   public final Object get() {
      ComponentDescriptor descriptor = this.descriptor;
      return descriptor.factory.create(new ComponentContext(descriptor, this.container));
   }
}
