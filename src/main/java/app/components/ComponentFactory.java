/*
 * Contract for building a component object from the ComponentContext it is given.
 */
package app.components;

public interface ComponentFactory<T> {
   Object create(ComponentContext componentcontext);
}
