// Stand-in for a firebase set-of-components value (obfuscated name, unserved).
package values;

import java.util.Set;

public final class ValueSet {
    public final Set entries;

    public ValueSet(Set entries) {
        this.entries = entries;
    }

    public interface Entry {
    }
}
