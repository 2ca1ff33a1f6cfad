// Stand-in for the flag store of the Google Mobile Ads SDK (not served): c() is the store, b(flag)
// the flag's current value. The stand-in store has no overrides, so a flag has its own value.
package l5;

import q6.l_2;

public final class e_2 {
    private static final e_2 instance = new e_2();

    private e_2() {
    }

    public static e_2 c() {
        return instance;
    }

    public Object b(l_2 flag) {
        return flag.c();
    }
}
