/*
 * Builds a fragment shader that multiplies each sampled pixel by a fixed brightness factor. The
 * sampler declarations and the line that defines color come from
 * EffectFilter.formatShaderWithValue. The default strength of 0.7 reaches buildShader when the
 * base class first builds and caches the shader.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class BrightnessFilter extends EffectFilter {

    public BrightnessFilter() {
        super(0.7f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float strengthValue) {
        // The placeholders are filled in order: sampler uniforms, the statements that define
        // color, then the %f factor. The factor multiplies the whole vec4, so alpha is scaled too.
        final String baseShader = "%sfloat brightness ;\n" +
                "varying vec2 interp_tc;\n" +
                "void main() {\n" +
                "%s  brightness =%f;\n" +
                "  gl_FragColor = brightness * color;\n" +
                "}\n";
        // With the default 0.7 this gives 0.1 + 1.33 = 1.43.
        float strengthAdj = 0.1f + strengthValue * 1.9f; //strengthValue 0~1  --> strengthAdj  0.1~2.0
        return formatShaderWithValue(type, baseShader, strengthAdj);
    }

    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_brightness);
    }

}
