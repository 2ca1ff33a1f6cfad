/*
 * Builds GLSL fragment shader source that multiplies each pixel's RGB by a fixed 3x3 matrix and
 * clamps every channel to at most 1.0. The value, width and height arguments do not change the
 * output; only the texture type picks between one external OES sampler and three Y, U and V plane
 * samplers.
 */
package app.billing;

import android.app.Activity;

import java.util.Locale;

import live.brainbattle.R;

public final class SepiaEffect extends EffectFilter {
    private static final String FRAGMENT_SHADER = "%s mat3 matrix;\nvarying vec2 interp_tc;\nvoid main() {\n%s%s  vec3 new_color = min(matrix * color.rgb, 1.0);\n  gl_FragColor = vec4(new_color.rgb, color.a);\n}\n";

    public SepiaEffect() {
        super(0.0f);
    }

    @Override
    public final String buildShader(TextureType type, int width, int height, float value) {
        String uniforms = "";
        // GLSL indexes a mat3 as [column][row], so each array here is one column. Pure red input
        // (1,0,0) yields redTo itself as the new color, about (0.393, 0.349, 0.272).
        float redTo[]   = { 0.3930664f, 0.3491211f, 0.27197266f };
        float greenTo[] = { 0.76904297f, 0.68603516f, 0.53564453f };
        float blueTo[]  = { 0.18896484f, 0.16796875f, 0.13085938f };
        String s1 = "  matrix[0][0]=" + redTo[0] + ";\n";
        String s2 = "  matrix[0][1]=" + redTo[1] + ";\n";
        String s3 = "  matrix[0][2]=" + redTo[2] + ";\n";
        String s4 = "  matrix[1][0]=" + greenTo[0] + ";\n";
        String s5 = "  matrix[1][1]=" + greenTo[1] + ";\n";
        String s6 = "  matrix[1][2]=" + greenTo[2] + ";\n";
        String s7 = "  matrix[2][0]=" + blueTo[0] + ";\n";
        String s8 = "  matrix[2][1]=" + blueTo[1] + ";\n";
        String s9 = "  matrix[2][2]=" + blueTo[2] + ";\n";
        // The nine assignments go into the second slot, ahead of the texture read that defines
        // color.
        String str2 = uniforms + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9;
        if (TextureType.OES.equals(type)) {
            return String.format(
                    Locale.ENGLISH, FRAGMENT_SHADER,
                    "uniform samplerExternalOES oes_tex;\n",
                    str2,
                    "  vec4 color = texture2D(oes_tex, interp_tc);\n");
        }
        // For YUV input, u and v are centered by subtracting 0.5 before conversion to RGB; alpha
        // is fixed at 1.
        return String.format(
                Locale.ENGLISH, FRAGMENT_SHADER,
                "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n",
                str2,
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n");
    }

    @Override
	public final String getLabel(Activity context) {
        return context.getString(R.string.effect_value_sepia);
    }
}
