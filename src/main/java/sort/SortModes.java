package sort;

/**
 * Sort modes are bit flags; a mode matches a flag when all of the flag's bits are set in it.
 */
public final class SortModes {

    private SortModes() {
    }

    public static boolean matches(int mode, int flag) {
        return (mode & flag) == flag;
    }
}
