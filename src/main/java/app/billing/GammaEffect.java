/*
 * Provides a gamma adjustment as a GLSL fragment shader whose exponent comes from the filter's
 * progress value.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class GammaEffect extends app.billing.EffectFilter {
    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_gamma);
    }

    public GammaEffect() {
        super(0.8f);
    }

    @Override
    public final String buildShader(app.billing.EffectFilter.TextureType type, final int width, final int height, final float progress) {

        // Each RGB channel is raised to the power gamma and alpha is kept. Progress 0.5 passes
        // 1.0, which leaves colour unchanged; 0.25 passes 0.5, which lifts a channel of 0.25 to
        // 0.5.
        String fmt = "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "float gamma=%f;\n" +
                "gl_FragColor = vec4(pow(color.rgb, vec3(gamma)), color.w);\n" +
                "}\n";
        return formatShaderWithValue(type, fmt, progress * 2.0f);
    }
}
