// Stand-in for firebase-encoders' FieldDescriptor (obfuscated name, unserved): a field name and its properties.
package objectcoding;

import java.util.Map;

public final class FieldKey {
    public final String name;
    public final Map properties;

    public FieldKey(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
