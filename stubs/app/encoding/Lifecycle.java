// Stand-in for an ML Kit converter interface that app/moduleinstall implements but the first commit lacks.
package app.encoding;

public interface Lifecycle {
    Object convert(Object value);
}
