// Stand-in for an ML Kit rotated rectangle that app/moduleinstall reads but the first commit lacks.
package app.encoding;

public final class RotatedRect {
    public float angle;
    public int left;
    public int top;
    public int width;
    public int height;
}
