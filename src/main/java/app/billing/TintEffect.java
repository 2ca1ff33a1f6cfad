/*
 * Builds a fragment shader that turns each pixel grey through a weighted sum of red, green and
 * blue, then mixes in a fixed blue tint. The weights and tint are written into main as assignments
 * to plain globals, and the result is capped at 1. The OES and YUV variants differ only in their
 * sampler declarations and in the code that reads color.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Color;

import java.util.Locale;

import live.brainbattle.R;

public final class TintEffect extends EffectFilter {

    @Override
    public final String getLabel(final Activity activity) {
        return activity.getString(R.string.effect_value_tint);
    }

    @Override
    public final String buildShader(TextureType textureType,
                                    int width, int height, float value) {
        // The weights 0.21, 0.71 and 0.07 sum to 0.99, so pure white averages to 0.99 rather than
        // 1.
        float color_ratio[] = new float[]{.21F, .71F, .07F};
        String[] colorStrings = new String[]{
                "color_ratio[0] = " + color_ratio[0] + ";\n",
                "color_ratio[1] = " + color_ratio[1] + ";\n",
                "color_ratio[2] = " + color_ratio[2] + ";\n"
        };
        // Color.BLUE has red 0, green 0 and blue 255, which gives a tint of (0.0, 0.0, 1.0).
        float tint[] = new float[]{
                Color.red(Color.BLUE) / 255F,
                Color.green(Color.BLUE) / 255F,
                Color.blue(Color.BLUE) / 255F
        };
        String[] tintStrings = new String[]{
                "tint[0] = " + tint[0] + ";\n",
                "tint[1] = " + tint[1] + ";\n",
                "tint[2] = " + tint[2] + ";\n"
        };
        // These assignments fill the last %s, after color is read, so they are set before dot()
        // uses them.
        String varyingTints =
                colorStrings[0] + colorStrings[1] + colorStrings[2] +
                        tintStrings[0] + tintStrings[1] + tintStrings[2];

        final String template;
        // Worked: a grey of 0.5 averages to 0.495, and 0.8*0.495 plus 0.2*tint gives (0.396,
        // 0.396, 0.596).
        if (TextureType.OES.equals(textureType)) {
            template =
                    "%s" +
                            " vec3 tint;\n" +
                            " vec3 color_ratio;\n" +
                            "varying vec2 interp_tc;\n" +
                            "void main() {\n" +
                            "%s" +
                            "%s" +
                            "  float avg_color = dot(color_ratio, color.rgb);\n" +
                            "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n" +
                            "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                            "}\n";
            return String.format(Locale.ENGLISH, template, "uniform samplerExternalOES oes_tex;\n", "  vec4 color = texture2D(oes_tex, interp_tc);\n", varyingTints);
        }
        template =
                "%s" +
                        " vec3 tint;\n" +
                        " vec3 color_ratio;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s" +
                        "%s" +
                        "  float avg_color = dot(color_ratio, color.rgb);\n" +
                        "  vec3 new_color = min(0.8 * avg_color + 0.2 * tint, 1.0);\n" +
                        "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                        "}\n";
        // The YUV variant reads three planes and converts them to RGB before the tint math runs.
        return String.format(Locale.ENGLISH, template, "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n",
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n",
                varyingTints);


    }

    /**
     * 0F goes to the EffectFilter constructor.
     */
    public TintEffect() {
        super(0F);
    }
}
