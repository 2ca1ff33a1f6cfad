/*
 * Builds a fragment shader that darkens pixels by their distance from the frame centre.
 * buildShader corrects that distance for aspect ratio and normalises it so a corner is at 1. It
 * also derives the falloff edge from value and writes all of these into main as assignments to
 * plain globals. Brightness follows a logistic curve with slope 20, from about 1.0 near the centre
 * down towards 1 - shade far out.
 */
package app.billing;

import android.app.Activity;

import java.util.Locale;

import live.brainbattle.R;

public final class VignetteEffect extends EffectFilter {

    @Override
    public final String getLabel(final Activity activity) {
        return activity.getString(R.string.effect_value_vignette);
    }

    @Override
    public final String buildShader(TextureType textureType,
                                    int width, int height, float value) {
        float scales[] = new float[2];
        // The longer side gets scale 1: 1280x720 gives (1, 0.5625), so distance is measured in the
        // same units along both axes.
        if (width > height) {
            scales[0] = 1F;
            scales[1] = (float) height / width;
        } else {
            scales[0] = (float) width / height;
            scales[1] = 1F;
        }
        // Half the scaled diagonal is the centre-to-corner distance. For 1280x720 it is about
        // 0.5737, so inv_max_dist is about 1.743 and a corner maps to 1.
        float max_dist = (float) Math.sqrt(scales[0] * scales[0] +
                scales[1] * scales[1]) * 0.5F;
        String[] varyingScales = new String[]{
                "scale[0] = " + scales[0] + ";\n",
                "scale[1] = " + scales[1] + ";\n",
        };
        String varyingMax_dist = "inv_max_dist = " + (1F / max_dist) + ";\n";
        // A larger value moves the edge inward: value 0 gives 1.3, value 1 gives 0.6, and value
        // 0.8 gives about 0.674.
        float range = 1.3F - (float) Math.sqrt(value) * 0.7F;
        String varyingRange = "range = " + range + ";\n";
        // With shade 0.85, lumen runs from about 1.0 at the centre to about 0.15 far past the
        // edge, and is 0.425 + 0.15 = 0.575 exactly at range.
        String varyingShade = "shade = " + 0.85F + ";\n";
        // These assignments fill the middle %s, inside main and before color is read.
        String varyings = varyingScales[0] + varyingScales[1] + varyingMax_dist + varyingShade + varyingRange;
        final String template;
        if (TextureType.OES.equals(textureType)) {
            template =
                    "%s" +
                            " float range;\n" +
                            " float inv_max_dist;\n" +
                            " float shade;\n" +
                            " vec2 scale;\n" +
                            "varying vec2 interp_tc;\n" +
                            "void main() {\n" +
                            "%s" +
                            "  const float slope = 20.0;\n" +
                            "  vec2 coord = interp_tc - vec2(0.5, 0.5);\n" +
                            "  float dist = length(coord * scale);\n" +
                            "  float lumen = shade / (1.0 + exp((dist * inv_max_dist - " +
                            "range)" +
                            " * slope))" +
                            " + (1.0 " +
                            "- " +
                            "shade);\n" +
                            "%s" +
                            "  gl_FragColor = vec4(color.rgb * lumen, color.a);\n" +
                            "}\n";
            return String.format(Locale.ENGLISH, template, "uniform samplerExternalOES oes_tex;\n",
                    varyings, "  vec4 color = texture2D(oes_tex, interp_tc);\n");
        }
        template =
                "%s" +
                        " float range;\n" +
                        " float inv_max_dist;\n" +
                        " float shade;\n" +
                        " vec2 scale;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s" +
                        "  const float slope = 20.0;\n" +
                        "  vec2 coord = interp_tc - vec2(0.5, 0.5);\n" +
                        "  float dist = length(coord * scale);\n" +
                        "  float lumen = shade / (1.0 + exp((dist * inv_max_dist - " +
                        "range)" +
                        " * slope))" +
                        " + (1.0 " +
                        "- " +
                        "shade);\n" +
                        "%s" +
                        "  gl_FragColor = vec4(color.rgb * lumen, color.a);\n" +
                        "}\n";
        // The YUV variant reads three planes and converts them to RGB in the last slot, just
        // before lumen is applied.
        return String.format(Locale.ENGLISH, template, "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n",
                varyings,
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n");
    }

    /**
     * 0.8F goes to the EffectFilter constructor.
     */
    public VignetteEffect() {
        super(0.8F);
    }
}
