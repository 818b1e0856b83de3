package util;

public final class RangeMapper {
    private RangeMapper() {
    }

    /** Maps value linearly from inMin..inMax onto outMin..outMax, e.g. 50 of 0..100 onto 5..80 is 42.5. */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        return outMin + (outMax - outMin) * ((value - inMin) / (inMax - inMin));
    }
}
