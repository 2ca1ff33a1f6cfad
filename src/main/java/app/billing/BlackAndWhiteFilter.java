/*
 * Builds a grey-only fragment shader and passes the template and strength to formatShaderWithValue
 * to fill its format slots. The label comes from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class BlackAndWhiteFilter extends EffectFilter {

    public BlackAndWhiteFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Luminance only; the strength raises contrast around mid grey.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  float g = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  g = clamp((g - 0.5) * (0.5 + v) + 0.5, 0.0, 1.0);\n" +
                "  gl_FragColor = vec4(g, g, g, color.a);\n" +
                "}\n";
        // The contrast factor is 0.5+v. At v 0.5 it is 1, so contrast is unchanged. At v 1 it is
        // 1.5, so g 0.7 becomes (0.2*1.5)+0.5 = 0.8. The clamp keeps the result in 0..1.
        return formatShaderWithValue(type, baseShader, strengthValue);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_black_and_white);
    }
}
