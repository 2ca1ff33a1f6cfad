/*
 * Builds a fragment shader that rounds each colour channel to a number of levels set by strength,
 * and reads its label from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class PosterizeFilter extends EffectFilter {

    public PosterizeFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Cuts each channel to 2 (strength 1) up to 10 (strength 0) levels.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  vec3 c = floor(color.rgb * v + 0.5) / v;\n" +
                "  gl_FragColor = vec4(c, color.a);\n" +
                "}\n";
        // Strength 0.5 gives 10 - 4 = 6 levels, so a channel of 0.3 becomes floor(1.8 + 0.5) / 6 =
        // 2/6, about 0.33.
        return formatShaderWithValue(type, baseShader, 10.0f - strengthValue * 8.0f);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_posterize);
    }
}
