/*
 * Builds a fragment shader that scales each color component's distance from 0.5 by a contrast
 * factor. Factors above 1 push values apart and factors below 1 pull them toward gray.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class ContrastFilter extends EffectFilter {

    public ContrastFilter() {
        super(0.8f);
    }

    @Override
    public final String buildShader(TextureType textureType, int width, int height, float strengthValue) {
        // Example with factor 1.62: a component of 0.7 becomes (0.7 − 0.5) × 1.62 + 0.5 = 0.824.
        // The vec4 arithmetic also applies to alpha.
        final String baseShader =
                "%svarying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        "%s  float contrast =%f;\n" +
                        "  color -= 0.5;\n" +
                        "  color *= contrast;\n" +
                        "  color += 0.5;\n" +
                        "  gl_FragColor = color;\n" +
                        "}\n";
        // The default strength 0.8 gives 0.1 + 1.52 = 1.62.
        float strengthAdj = 0.1f + strengthValue * 1.9f; //strengthValue 0~1  --> strengthAdj  0.1~2.0
        return formatShaderWithValue(textureType, baseShader, strengthAdj);
    }


    @Override
    public final String getLabel(Activity activity) {
        return activity.getString(R.string.effect_value_contrast);
    }
}
