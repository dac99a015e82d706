/*
 * Callback interface whose single method receives a Marker when notified.
 */
package app.encoding;

public interface EventListener {
    public void onEvent(Marker marker);
}
