// Stand-in for an ML Kit component product (obfuscated name, unserved).
package products;

public final class CreatedComponent {
}
