// Stand-in for a group of Google Mobile Ads SDK flags (not served): i says whether the background
// load path may be used at all. It is off in the stand-in SDK.
package q6;

public final class w_2 {
    public static final l_2 i = new l_2(Boolean.FALSE);

    private w_2() {
    }
}
