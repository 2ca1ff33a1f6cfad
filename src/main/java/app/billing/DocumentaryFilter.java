/*
 * Builds a desaturating, vignetting shader, hands the template and strength to
 * formatShaderWithValue, and labels the effect from a string resource.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class DocumentaryFilter extends EffectFilter {

    public DocumentaryFilter() {
        super(0.5f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // Mostly desaturated with dark edges.
        final String baseShader = "%svarying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  float v = %f;\n" +
                "  float g = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  vec3 c = mix(color.rgb, vec3(g), 0.7 * v);\n" +
                "  float d = distance(interp_tc, vec2(0.5, 0.5));\n" +
                "  c *= 1.0 - v * smoothstep(0.3, 0.75, d);\n" +
                "  gl_FragColor = vec4(c, color.a);\n" +
                "}\n";
        // At v 0.5, colour moves 35% of the way toward grey. Pixels within 0.3 of the centre are
        // not darkened, and darkening rises to 50% at a distance of 0.75 or more.
        return formatShaderWithValue(type, baseShader, strengthValue);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_documentary);
    }
}
