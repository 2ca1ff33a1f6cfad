/*
 * Maps smiley text codes to drawable images and to emoji. A lazily created singleton loads the
 * smiley texts from resources and pairs each one with the drawable at the same index. It also
 * compiles one alternation pattern that matches any of the texts, which the span methods use to
 * put an ImageSpan over each match. toEmojiText instead rewrites a plain string, replacing each
 * text with the code point listed for its 1-based index. The singleton keeps the Context it was
 * first created with.
 */
package app.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.brainbattle.R;

public final class SmileyManager {

    /**
     * Created on first use by getInstance or toEmojiText and never replaced.
     */
    private static SmileyManager instance;
    private final Context context;
    private final String[] smileyTexts;
    private final HashMap<String, Integer> textToResId;
    private final Pattern smileyPattern;

    /**
     * The order must match R.array.default_smiley_texts entry for entry, because the constructor
     * pairs them by index and throws if the lengths differ. The 1-based indices in
     * smileyCodePoints also point into this order.
     */
    public static final int[] smileyResIds = {
            R.drawable.yemo01_kiss,
            R.drawable.yemo02_contempt,
            R.drawable.yemo03_proud,
            R.drawable.yemo04_angry,
            R.drawable.yemo05_laugh,

            R.drawable.yemo06_surprise,
            R.drawable.yemo07_dizzy,
            R.drawable.yemo08_happy,
            R.drawable.yemo09_sweat,
            R.drawable.yemo10_what,

            R.drawable.yemo11_cry,
            R.drawable.yemo12_smile,
            R.drawable.yemo13_shutup,
            R.drawable.yemo14_depressed,
            R.drawable.yemo15_ruffle,

            R.drawable.yemo16_sleep,
            R.drawable.yemo17_money,
            R.drawable.yemo18_love,
            R.drawable.yemo19_heart,
            R.drawable.yemo20_heartbreak,

            R.drawable.yemo21_darkclouds,
            R.drawable.yemo22_rose,
            R.drawable.yemo23_star,
            R.drawable.yemo24_watermelon,
            R.drawable.yemo25_bubble,

            R.drawable.yemo26_crown,
            R.drawable.yemo27_stool,
            R.drawable.yemo28_knife,
            R.drawable.yemo29_ghost,
            R.drawable.yemo30_bomb,

            R.drawable.yemo31_skull,
            R.drawable.yemo32_snowflake,
            R.drawable.yemo33_sun,
            R.drawable.yemo34_rainbow,
            R.drawable.yemo35_night,

            R.drawable.yemo36_cloud,

            R.drawable.yemo37,
            R.drawable.yemo38,
            R.drawable.yemo39,
            R.drawable.yemo40,
            R.drawable.yemo41,

            R.drawable.yemo42,
            R.drawable.yemo43,
            R.drawable.yemo44,
            R.drawable.yemo45,
            R.drawable.yemo46,

            R.drawable.yemo47,
            R.drawable.yemo48,
            R.drawable.yemo49,
            R.drawable.yemo50,
            R.drawable.yemo51,

            R.drawable.yemo52,
            R.drawable.yemo53,
            R.drawable.yemo54,
            R.drawable.yemo55,
            R.drawable.yemo56,

            R.drawable.yemo57,
            R.drawable.yemo58,
            R.drawable.yemo59,
            R.drawable.yemo60,
            R.drawable.yemo61,

            R.drawable.yemo62,
            R.drawable.yemo63,
            R.drawable.yemo64,
            R.drawable.yemo65,
            R.drawable.yemo66,

            R.drawable.yemo67,
            R.drawable.yemo68,
            R.drawable.yemo69,
            R.drawable.yemo70,
            R.drawable.yemo71,

            R.drawable.yemo72,
            R.drawable.yemo73,
            R.drawable.yemo74,
            R.drawable.yemo75,
            R.drawable.yemo76,

            R.drawable.yemo77,
            R.drawable.yemo78,
            R.drawable.yemo79,
            R.drawable.yemo80,
            R.drawable.yemo81,

            R.drawable.yemo82,
            R.drawable.yemo83,
            R.drawable.yemo84,
            R.drawable.yemo85,
            R.drawable.yemo86,

            R.drawable.yemo87,
            R.drawable.yemo88,
            R.drawable.yemo89,
            R.drawable.yemo90,
            R.drawable.yemo91,

            R.drawable.yemo92,
            R.drawable.yemo93,
            R.drawable.yemo94,
            R.drawable.yemo95,
            R.drawable.yemo96,

            R.drawable.yemo97,
            R.drawable.yemo98,
            R.drawable.yemo99,
            R.drawable.yemo100,
            R.drawable.yemo101,

            R.drawable.yemo102,
            R.drawable.yemo103,
            R.drawable.yemo104,
            R.drawable.yemo105,
            R.drawable.yemo106,

            R.drawable.yemo107,
            R.drawable.yemo108,
    };

    private static final int[] smileyCodePoints; // pairs of (1-based smiley index, emoji code point)
    static {
    // Each index must lie between 1 and the number of smiley texts. Otherwise the lookup in
    // toEmojiText throws, and that method returns its input unchanged.
    smileyCodePoints = new int[] {
    1,   128538,
    2,   128530,
    3,   128526,
    4,   128544,
    5,   128518,
    6,   128559,
    7,   128565,
    8,   128515,
    9,   128531,
    10,  128533,
    11,  128546,
    12,  128578,
    13,  128567,
    14,  128543,
    15,  128545,
    16,  128554,
    17,  129297,
    18,  128525,
    19,  10084,
    20,  128148,
    21,  9925,
    22,  127802,
    23,  10024,
    24,  127817,
    25,  128167,
    26,  128081,
    27,  128169,
    28,  128298,
    29,  128123,
    30,  128163,
    31,  128128,
    32,  10052,
    33,  9728,
    34,  127752,
    35,  127747,
    36,  9729,
    37,  128562,
    38,  128518,
    39,  128561,
    40,  128527,
    41,  128524,
    42,  128523,
    43,  128521,
    44,  128532,
    45,  127881,
    46,  128516,
    47,  128549,
    48,  128540,
    49,  129301,
    50,  129303,
    51,  129300,
    52,  9996,
    53,  128076,
    54,  128077,
    55,  128078,
    56,  128075,
    57,  128074,
    58,  9994,
    59,  128073,
    60,  128170,
    61,  128588,
    62,  129304,
    63,  9749,
    64,  127853,
    65,  127852,
    66,  127854,
    67,  127850,
    68,  127849,
    69,  127856,
    70,  127848,
    71,  127863,
    72,  127865,
    73,  127862,
    74,  127867,
    75,  127866,
    76,  127831,
    77,  127873,
    78,  127874,
    79,  127801,
    80,  128144,
    81,  127804,
    82,  127799,
    83,  128142,
    84,  128141,
    85,  128159,
    86,  128157,
    87,  128147,
    88,  127872,
    89,  128091,
    90,  128717,
    91,  128140,
    92,  9731,
    93,  128151,
    94,  128049,
    95,  128048,
    96,  128118,
    97,  128568,
    98,  128570,
    99,  128035,
    100, 128059,
    101, 128056,
    102, 128025,
    103, 9924,
    104, 127888,
    105, 128367,
    106, 127868,
    107, 127870,
    108, 128191,
    };
    }


    private SmileyManager(final Context context) {

        this.context = context;
        this.smileyTexts = context.getResources().getStringArray(
                R.array.default_smiley_texts);

        // A length mismatch fails construction rather than pairing texts with the wrong images.
        if (smileyResIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        final int N = smileyTexts.length;

        final HashMap<String, Integer> textToResId = new HashMap<>(N);
        for (int i = 0; i < N; i++) {
            // If two smiley texts are equal, the drawable with the later index wins, since put
            // overwrites the earlier value.
            textToResId.put(smileyTexts[i], smileyResIds[i]);
        }
        this.textToResId = textToResId;

        {
            // set up the smiley pattern
            final StringBuilder buf = new StringBuilder(N * 3);
            // Ignoring the quoting, texts "a" and "bc" give "(a|bc|", and the trailing "|" is then
            // swapped for ")" to give "(a|bc)". Pattern.quote keeps characters such as ')'
            // literal. Alternatives are tried in array order, so when an earlier text is a prefix
            // of a later one at the same position, the earlier one matches.
            buf.append('(');
            for (final String smiley : smileyTexts) {
                buf.append(Pattern.quote(smiley)).append('|');
            }
            buf.replace(buf.length() - 1, buf.length(), ")");
            smileyPattern = Pattern.compile(buf.toString());
        }
    }

    /**
     * The context argument is used only when no instance exists yet; later calls return the first
     * instance whatever context they pass.
     */
    public static SmileyManager getInstance(final Context context) {
        if (instance != null) {
            return instance;
        }
        if (instance == null) {
            instance = new SmileyManager(context);
        }
        return instance;
    }

    public static String toEmojiText(final Context context, final String s) {
        try {
            // Use StringBuilder to build the final result
            StringBuilder builder = new StringBuilder(s);

            // Builds the singleton from this context if neither method has created it yet.
            if (instance == null) {
                if (instance == null) {
                    instance = new SmileyManager(context);
                }
            }

            String[] smileyTexts = instance.smileyTexts;

            // Iterate over the smiley code points (by index)
            for (int i = 0; i < smileyCodePoints.length / 2; i++) {
                // smileyCodePoints[i * 2] is the index, and smileyCodePoints[i * 2 + 1] is the emoji codePoint
                int smileyIndex = smileyCodePoints[i * 2] - 1; // Convert the 1-based index to 0-based
                // Pair i sits at positions 2i and 2i+1; for i = 0 the stored index 1 becomes 0, so
                // smileyTexts[0] is the text replaced. Pairs run in table order, so a text already
                // swapped out by an earlier pair is no longer found.
                String text = smileyTexts[smileyIndex]; // Get the text corresponding to the index

                // Convert the codePoint to a string emoji

                String emoji = new String(Character.toChars(smileyCodePoints[i * 2 + 1]));

                // Find and replace all occurrences of the text in the StringBuilder
                int start = builder.indexOf(text); // Start searching from the beginning for each smiley
                // Character.toChars gives one char for code points up to 65535 and a surrogate
                // pair above that. The next search starts just past the inserted emoji, so it is
                // never rescanned: for a text found at 4 and replaced by a two-char emoji, the
                // search resumes at 6.
                while (start != -1) {
                    builder.replace(start, start + text.length(), emoji);
                    start = builder.indexOf(text, start + emoji.length());
                }
            }

            // Return the final result as a string
            return builder.toString();
        } catch (Exception e) {
            // Any exception, including one from a null s, is printed and the original s is
            // returned.
            e.printStackTrace();
        }
        return s;
    }

    /**
     * index is 0-based into the resource text array, and an index out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String getSmileyText(final int index) {
        return smileyTexts[index];
    }

    /**
     * Works on a copy, so text itself is not changed. The pattern matches only known texts, so the
     * map lookup always finds a value to unbox. An IndexOutOfBoundsException stops further spans
     * but keeps those already set.
     */
    public final SpannableStringBuilder buildSmileySpannable(final CharSequence text) {
        final SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
        final Matcher m = smileyPattern.matcher(text);
        try {
            while (m.find()) {
                final int resId = textToResId.get(m.group());
                ssBuilder.setSpan(new ImageSpan(context, resId), m.start(),
                        m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        catch (final IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ssBuilder;
    }

    /**
     * Unlike buildSmileySpannable, this sets spans on the given Spannable in place and does not
     * catch exceptions.
     */
    public final void applySmileySpans(final Spannable sText) {
        final Matcher matcher = smileyPattern.matcher(sText);
        while (matcher.find()) {
            final int resId = textToResId.get(matcher.group());
            sText.setSpan(new ImageSpan(context, resId),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


}
