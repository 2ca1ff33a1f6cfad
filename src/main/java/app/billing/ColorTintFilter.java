/*
 * Maps each pixel's average intensity onto a gradient between two fixed colors. Dark pixels take
 * color1 and bright pixels take color2. The label is kept as a plain string rather than read from
 * resources.
 */
package app.billing;

import android.app.Activity;
import android.graphics.Color;

import java.util.Locale;

public final class ColorTintFilter extends EffectFilter {

    private final String label;

    private int color1;
    private int color2;

    public ColorTintFilter(int color1, int color2, String label) {
        // Strength is 0 because buildShader ignores strengthValue and uses only the two colors.
        super(0.0f);
        this.color1 = color1;
        this.color2 = color2;
        this.label = label;
    }

    @Override
    public final String buildShader(TextureType textureType, int width, int height, float strengthValue) {

        float[] selectedColor1 = new float[3];
        float[] selectedColor2 = new float[3];

        // Each 0–255 channel becomes 0–1. For example, 255 gives 1.0 and 128 gives about 0.502.
        selectedColor1[0] = (float) Color.red(color1) / 255;
        selectedColor1[1] = (float) Color.green(color1) / 255;
        selectedColor1[2] = (float) Color.blue(color1) / 255;

        selectedColor2[0] = (float) Color.red(color2) / 255;
        selectedColor2[1] = (float) Color.green(color2) / 255;
        selectedColor2[2] = (float) Color.blue(color2) / 255;

        // Float concatenation always writes a '.' decimal separator, so these GLSL assignments
        // parse in any locale.
        String rgb1 = "first[0] = " + selectedColor1[0] + ";\n" +
                "first[1] = " + selectedColor1[1] + ";\n" +
                "first[2] = " + selectedColor1[2] + ";\n";

        String rgb2 = "second[0] = " + selectedColor2[0] + ";\n" +
                "second[1] = " + selectedColor2[1] + ";\n" +
                "second[2] = " + selectedColor2[2] + ";\n";

        // The three %s slots take the sampler uniforms, the first and second assignments, and the
        // statements that define color, in that order. energy is the channel average. For mid-gray
        // (0.5, 0.5, 0.5) it is 0.49995, which gives a near-even mix of the two colors.
        final String baseShader =
                "%s vec3 first;\n vec3 second;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s%s" +
                        "  float energy = (color.r + color.g + color.b) * 0.3333;\n" +
                        "  vec3 new_color = (1.0 - energy) * first + energy * second;\n" +
                        "  gl_FragColor = vec4(new_color.rgb, color.a);\n" +
                        "}\n";

        // The OES and YUV prologues are inlined here because this template needs an extra
        // placeholder between them, which formatShader does not supply.
        if (TextureType.OES.equals(textureType)) {
            return String.format(Locale.ENGLISH, baseShader,
                    "uniform samplerExternalOES oes_tex;\n",
                    rgb1 + rgb2,
                    "  vec4 color = texture2D(oes_tex, interp_tc);\n");
        }
        // In YUV mode, u and v are centred by subtracting 0.5, converted to RGB, and alpha is
        // fixed at 1.
        return String.format(Locale.ENGLISH, baseShader,
                "uniform sampler2D y_tex;\n" +
                        "uniform sampler2D u_tex;\n" +
                        "uniform sampler2D v_tex;\n",
                rgb1 + rgb2,
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n");
    }

    @Override
    public final String getLabel(Activity activity) {
        return label;
    }
}
