/*
 * Represents the fixed version 1.8.10, packed into one int. Ordering, equality and hashing all use
 * that packed code.
 */
package app.lang;

import ranges.IntRange;

public final class Version implements Comparable<Version> {
    public static final Version CURRENT = new Version();

    private final int major;
    private final int minor;
    private final int patch;
    private final int code;

    public Version() {
        this.major = 1;
        this.minor = 8;
        this.patch = 10;

        // Each component must fit in 0..255 so the eight-bit fields packed below cannot overlap.
        if (!(new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor) && new IntRange(0, 255).contains(patch))) {
            throw new IllegalArgumentException(("Version components are out of range: 1.8.10").toString());
        }
        // Places major in bits 16 and up, minor in bits 8-15 and patch in bits 0-7; 1.8.10 gives
        // 65536 + 2048 + 10 = 67594.
        code = major << 16 | minor << 8 | patch;
    }

    @Override
    public int compareTo(Version other) {
        // Codes stay below 2^24, so subtraction cannot overflow; major decides first, then minor,
        // then patch.
        return code - other.code;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        Version version = other instanceof Version ? (Version) other : null;
        if (version == null) return false;
        return code == version.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
