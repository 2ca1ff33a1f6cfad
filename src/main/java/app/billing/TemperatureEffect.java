/*
 * Builds a fragment shader that shifts colour temperature. The template leaves two %s slots and
 * one %f for formatShaderWithValue, which receives value mapped to a signed scale. A positive
 * scale raises red, lowers blue and lifts green by a quarter as much; a negative scale does the
 * opposite to red and blue and leaves green alone. If any channel goes above 1, the whole colour
 * is divided by its largest channel.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class TemperatureEffect extends EffectFilter {

    @Override
    public final String getLabel(final Activity activity) {
        return activity.getString(R.string.effect_value_temperature);
    }

    @Override
    public final String buildShader(TextureType textureType,
                                    int width, int height, float value) {
        // Here value is first scaled to -1 to 1. 0 is at value 0.5.
        final String template =
                "%s" +
                        " float scale;" +
                        "varying vec2 interp_tc;" +
                        "void main() {\n" +
                        "%s" +
                        "scale =  %f;" +
                        "  vec3 new_color = color.rgb;" +
                        "  new_color.r = color.r + color.r * ( 1.0 - color.r) * scale;" +
                        "  new_color.b = color.b - color.b * ( 1.0 - color.b) * scale;" +
                        "  if (scale > 0.0) { \n" +
                        "    new_color.g = color.g + color.g * ( 1.0 - color.g) * scale * 0.25;" +
                        "  }" +
                        "  float max_value = max(new_color.r, max(new_color.g, new_color.b));" +
                        "  if (max_value > 1.0) {" +
                        "     new_color /= max_value;" +
                        "}" +
                        "  gl_FragColor = vec4(new_color, color.a);" +
                        "}";
        // Worked: value 0.7 gives a scale of about 0.4, so a red of 0.5 becomes 0.5 + 0.5*0.5*0.4
        // = 0.6 and a blue of 0.5 becomes 0.4.
        return formatShaderWithValue(textureType, template, value * 2F - 1F);
    }

    public TemperatureEffect() {
        super(0.7F);
    }
}
