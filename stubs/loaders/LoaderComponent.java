// Stand-in for an ML Kit model loader component type (obfuscated name, unserved).
package loaders;

public interface LoaderComponent {
}
