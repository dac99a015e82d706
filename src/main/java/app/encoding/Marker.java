/*
 * Empty interface with no methods, used as the argument type of EventListener.onEvent.
 */
package app.encoding;

public interface Marker { }
