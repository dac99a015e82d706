// Stand-in for ML Kit options and their factory (obfuscated name, unserved).
package options;

import java.util.List;

public final class Options {
    public static final class Item {
        public final Object first;
        public final Object second;
        public final Object third;
        public final Object fourth;
        public List values;

        public Item(Object first, Object second, Object third, Object fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
    }

    public interface Factory {
        Object create();
    }
}
