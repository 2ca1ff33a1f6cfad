/*
 * Holds the int constant NONE, set to 0 in the static initializer.
 */
package app.constants;

public final class Defaults
{
    @SuppressWarnings("WeakerAccess")
    public static final int NONE;

    static
    {
        NONE = 0;
        // Creates one instance while the class initializes; the private constructor still blocks
        // any outside code from doing so.
        new Defaults();
    }

   private Defaults()
    {
        // static variables holder
    }
}
