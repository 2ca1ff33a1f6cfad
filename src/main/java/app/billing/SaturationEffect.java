/*
 * Builds GLSL fragment shader source whose output is the sum of two color passes. The first blends
 * each pixel toward a weighted gray level, and the second applies a per-channel power curve around
 * that level. buildShader fills the five %s slots of FRAGMENT_SHADER with sampler declarations,
 * assignment lines and texture reads, for either an external OES texture or three Y, U and V
 * planes.
 */
package app.billing;

import android.app.Activity;

import java.util.Locale;

import live.brainbattle.R;

public final class SaturationEffect extends EffectFilter {

    private static final String FRAGMENT_SHADER = "%s float scale;\n float shift;\n vec3 weights;\n vec3 exponents;\nvarying vec2 interp_tc;\nvoid main() {\n%s%s  float kv = dot(oldcolor.rgb, weights) + shift;\n  vec3 new_color = scale * oldcolor.rgb + (1.0 - scale) * kv;\n  gl_FragColor= vec4(new_color, oldcolor.a);\n%s%s  float de = dot(color.rgb, weights);\n  float inv_de = 1.0 / de;\n  vec3 verynew_color = de * pow(color.rgb * inv_de, exponents);\n  float max_color = max(max(max(verynew_color.r, verynew_color.g), verynew_color.b), 1.0);\n  gl_FragColor = gl_FragColor+vec4(verynew_color / max_color, color.a);\n}\n";

    public SaturationEffect() {
        super(0.3f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float value) {
        String growth = "";
        String weights = "";
        String exponents = "";
        String scale = "";
        // The three weights sum to 1.0.
        float grayWeightX = 0.250f;
        float grayWeightY = 0.625f;
        float grayWeightZ = 0.125f;
        // value is remapped to 2*value-1. For example, 0.75 gives 0.5, so the exponents are about
        // 1.45, 2.05 and 2.35 and no scale line is emitted. 0.25 gives -0.5, so scale is 0.5 and
        // no exponent lines are emitted. 0.5 gives 0, which takes the scale branch with scale 1.0.
        if (0.0f < (value = 2.0f * value - 1.0f)) {
            exponents += "exponents[0] = " + (0.9f * value + 1.0f) + ";\n";
            exponents += ("exponents[1] = " + (2.1f * value + 1.0f) + ";\n");
            exponents += ("exponents[2] = " + (value * 2.7f + 1.0f) + ";\n");
        }
        else {
            scale = "scale = " + (value + 1.0f) + ";\n";
        }
        weights += ("weights[0] = " + grayWeightX + ";\n");
        weights += ("weights[1] = " + grayWeightY + ";\n");
        weights += ("weights[2] = " + grayWeightZ + ";\n");
        // shift is 1/255
        growth += weights;
        growth += "shift = 0.003921569;\n";
        growth += scale;
        weights += exponents;
        if (TextureType.OES.equals(type)) {
            return String.format(Locale.ENGLISH, FRAGMENT_SHADER,  new Object[] { "uniform samplerExternalOES oes_tex;\n", growth,  "  vec4 oldcolor = texture2D(oes_tex, interp_tc);\n", weights,  "  vec4 color = texture2D(oes_tex, interp_tc);\n" });
        }
        // For YUV input, u and v are centered by subtracting 0.5 and converted to RGB, and
        // oldcolor and color are built from the same sample.
        return String.format(Locale.ENGLISH, FRAGMENT_SHADER,  new Object[] { "uniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n", growth,  "  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  vec4 oldcolor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n", weights,  "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n" });
    }

    @Override
	public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_saturation);
    }
}
