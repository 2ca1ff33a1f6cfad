/*
 * Builds a shadow-lifting shader, hands the template and strength to formatShaderWithValue, and
 * labels the effect from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class FillLightFilter extends EffectFilter {

    public FillLightFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Brightens the shadows more than the highlights.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  vec3 c = color.rgb + v * (1.0 - color.rgb) * (1.0 - color.rgb) * 0.8;\n" +
                "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
                "}\n";
        // The lift is v*0.8*(1-c)^2. At v 0.5, black rises by 0.4, mid grey 0.5 by 0.1, and white
        // by 0.
        return formatShaderWithValue(type, baseShader, strengthValue);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_fill_light);
    }
}
