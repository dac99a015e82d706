/*
 * Maps each File to its bare name without the directory; any other input type fails the cast.
 */
package app.util2;

import java.io.File;
import java.util.function.Function;

/** Function {@code f -> f.getName()}. */
public final class FileNameFunction implements Function {
    @Override public Object apply(Object f) { return ((File) f).getName(); }
}
