// Stand-in for Play services' ClientSettings (obfuscated name, unserved).
package clients;

public final class ClientConfig {
}
