// Stand-in for a flag of the Google Mobile Ads SDK (not served): c() gives its value. The stand-in
// SDK gets no remote configuration, so each flag keeps the value it is declared with.
package q6;

public final class l_2 {
    private final Object value;

    l_2(Object value) {
        this.value = value;
    }

    public Object c() {
        return value;
    }
}
