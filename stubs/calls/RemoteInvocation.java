// Stand-in for Play services' RemoteCall (obfuscated name, unserved).
package calls;

public interface RemoteInvocation {
    void accept(Object client, Object taskSource);
}
