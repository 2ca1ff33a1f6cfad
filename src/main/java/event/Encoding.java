/*
 * Immutable value type wrapping a non-null name, created only through of. Equality, hashing and
 * toString depend only on that name, so two instances built from equal strings compare equal and
 * hash alike.
 */
package event;

public final class Encoding {

  private final String name;

  private Encoding(String name) {
    if (name == null) {
      throw new NullPointerException("name is null");
    }
    this.name = name;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encoding)) {
      return false;
    }
    return name.equals(((Encoding) o).name);
  }

  @Override
  public final String toString() {
    return "Encoding{name=\"" + name + "\"}";
  }

  public static Encoding of(String name) {
    return new Encoding(name);
  }

  public final String getName() {
    return name;
  }

  @Override
  public final int hashCode() {
    // Mixing in the constant keeps the hash a function of the name alone, matching equals.
    return name.hashCode() ^ 1000003;
  }
}
