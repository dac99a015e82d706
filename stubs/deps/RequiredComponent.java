// Stand-in for an ML Kit component dependency type (obfuscated name, unserved).
package deps;

public interface RequiredComponent {
}
