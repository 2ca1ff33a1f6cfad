/*
 * Builds a hue-rotation shader, passing formatShaderWithValue an angle derived from the strength
 * rather than the strength itself, and labels the effect from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class HueFilter extends EffectFilter {

    public HueFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Turns the hue around the grey axis; 0.5 leaves it, 0 and 1 turn half a circle back or forth.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  float cs = cos(v);\n" +
                "  float sn = sin(v);\n" +
                "  vec3 k = vec3(0.57735);\n" +
                "  vec3 c = color.rgb * cs + cross(k, color.rgb) * sn + k * dot(k, color.rgb) * (1.0 - cs);\n" +
                "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
                "}\n";
        // Maps strength 0..1 to an angle from -π to π radians; 0.75 gives π/2. The shader applies
        // Rodrigues' rotation about the grey axis, with k its unit vector, and clamps because a
        // rotated colour can leave the 0..1 range.
        return formatShaderWithValue(type, baseShader, (strengthValue - 0.5f) * 6.2831855f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_hue);
    }
}
