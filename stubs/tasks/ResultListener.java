// Stand-in for Play services' OnSuccessListener (obfuscated name, unserved).
package tasks;

public interface ResultListener {
    void onResult(Object result);
}
