/*
 * Builds a cross-process colour shader, hands the template and strength to formatShaderWithValue,
 * and labels the effect from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class CrossProcessFilter extends EffectFilter {

    public CrossProcessFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // S-curve on red and green, lifted blue, as film processed in the wrong chemicals.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  vec3 c = color.rgb;\n" +
                "  vec3 s = mix(2.0 * c * c, 1.0 - 2.0 * (1.0 - c) * (1.0 - c), step(0.5, c));\n" +
                "  vec3 n = vec3(s.r, s.g, c.b * 0.5 + 0.25);\n" +
                "  gl_FragColor = vec4(mix(c, n, v), color.a);\n" +
                "}\n";
        // v blends from the original (0) to the processed colour (1). The curve pushes red and
        // green away from mid: 0.25 becomes 0.125 and 0.75 becomes 0.875. Blue is squeezed into
        // 0.25–0.75.
        return formatShaderWithValue(type, baseShader, strengthValue);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_cross_process);
    }
}
