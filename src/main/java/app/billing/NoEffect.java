/*
 * Supplies a fragment shader that leaves every pixel's colour as it is, labelled with the
 * no-effect string.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class NoEffect extends app.billing.EffectFilter {
    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_no_effect);
    }

    public NoEffect() {
        super(0.0f);
    }

    @Override
    public final String buildShader(app.billing.EffectFilter.TextureType type, int width, int height, float progress) {
        // color is not declared in this text, so one of the inserted %s parts has to declare it
        // for the shader to compile.
        String fmt = "varying vec2 interp_tc;\n" +
                "%s" +
                "void main() {\n" +
                "%s" +
                "  gl_FragColor = color;\n" +
                "}\n";
        // Passes colour through unchanged; the template has no %f, so formatShader takes no
        // parameter value.
        return formatShader(type, fmt);
    }

}
