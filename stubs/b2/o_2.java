// Stand-in for WorkManager's WorkGenerationalId (obfuscated name; work-runtime 2.7.1 has none): a holds the work spec id.
package b2;

public class o_2 {
    public final String a;

    public o_2(String workSpecId) {
        this.a = workSpecId;
    }
}
