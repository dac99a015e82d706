package app.moduleinstall;

import com.google.android.gms.common.Feature;

import java.util.Comparator;

/**
 * Orders Feature entries by name and then by version, ascending, through one shared stateless
 * INSTANCE.
 */
public final class ModuleInfoComparator implements Comparator {
    public static final ModuleInfoComparator INSTANCE = new ModuleInfoComparator();

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Feature moduleInfo = (Feature) obj;
        Feature moduleInfo2 = (Feature) obj2;
        if (!moduleInfo.getName().equals(moduleInfo2.getName())) {
            return moduleInfo.getName().compareTo(moduleInfo2.getName());
        }
        long version = moduleInfo.getVersion();
        long version2 = moduleInfo2.getVersion();
        // The explicit three-way test avoids the overflow that subtracting two longs and narrowing
        // to int could cause; for example, versions 3 and 5 give -1.
        return version < version2 ? -1 : version == version2 ? 0 : 1;
    }
}
