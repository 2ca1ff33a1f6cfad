// Stand-in for the flag definitions of the Google Mobile Ads SDK (not served): a(context) readies
// them, l says whether ads load off the main thread. The stand-in keeps loads on the calling thread.
package q6;

import android.content.Context;

public final class q_2 {
    public static final l_2 l = new l_2(Boolean.FALSE);

    private q_2() {
    }

    public static void a(Context context) {
    }
}
