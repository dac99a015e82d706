package app.moduleinstall;

import modules.ModuleInfo;

import java.util.Comparator;

/**
 * Orders by name first, then by version ascending, so entries with the same name are grouped and
 * sorted by version.
 */
public final class ModuleInfoComparator implements Comparator {
    public static final ModuleInfoComparator INSTANCE = new ModuleInfoComparator();

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        ModuleInfo moduleInfo = (ModuleInfo) obj;
        ModuleInfo moduleInfo2 = (ModuleInfo) obj2;
        if (!moduleInfo.name.equals(moduleInfo2.name)) {
            return moduleInfo.name.compareTo(moduleInfo2.name);
        }
        long version = moduleInfo.getVersion();
        long version2 = moduleInfo2.getVersion();
        // Compares explicitly because casting a long difference to int could overflow and give the
        // wrong sign.
        return version < version2 ? -1 : version == version2 ? 0 : 1;
    }
}
