// Stand-in for an ML Kit model input that app/util reads but the first commit lacks.
package app.encoding;

import java.util.List;

public final class ModelInput {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public List values;
}
