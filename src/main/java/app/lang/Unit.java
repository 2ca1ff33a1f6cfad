/*
 * Single shared instance with a private constructor; toString returns kotlin.Unit.
 */
package app.lang;

public final class Unit {
    public static final Unit UNIT = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
