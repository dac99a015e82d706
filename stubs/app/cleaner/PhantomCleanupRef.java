// Stand-in for ML Kit's Cleaner phantom reference: runs its cleanup once and leaves the live set.
package app.cleaner;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class PhantomCleanupRef extends PhantomReference {
    public final Set references;
    public final CleanupToken token;

    public PhantomCleanupRef(Object referent, ReferenceQueue queue, Set references, CleanupToken token) {
        super(referent, queue);
        this.references = references;
        this.token = token;
    }

    public void clean() {
        if (references.remove(this)) {
            token.run();
        }
    }
}
