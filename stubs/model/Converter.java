// Stand-in for an ML Kit value converter interface (obfuscated name, unserved).
package model;

public interface Converter {
    Object convert(Object value);
}
