/*
 * Builds a fragment shader that lifts dark tones toward grey and warms every pixel by an amount
 * set by strength, and reads its label from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class LamoishFilter extends EffectFilter {

    public LamoishFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Warm, faded look: lifted blacks and a yellow cast.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  vec3 c = color.rgb * (1.0 - 0.2 * v) + 0.1 * v;\n" +
                "  c *= vec3(1.0 + 0.15 * v, 1.0 + 0.05 * v, 1.0 - 0.2 * v);\n" +
                "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
                "}\n";
        // Strength is passed unchanged as v. At v = 1, black becomes 0.1, then 0.115 red, 0.1
        // green and 0.08 blue.
        return formatShaderWithValue(type, baseShader, strengthValue);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_lamoish);
    }
}
