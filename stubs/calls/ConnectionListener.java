// Stand-in for Play services' connection callbacks (obfuscated name, unserved).
package calls;

public interface ConnectionListener {
}
