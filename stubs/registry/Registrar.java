// Stand-in for a firebase component registrar type (obfuscated name, unserved).
package registry;

public interface Registrar {
}
