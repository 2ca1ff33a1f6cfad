/*
 * Base for GLSL fragment-shader effects. A subclass supplies a template through buildShader. The
 * base fills the template with either external-OES or three-plane YUV sampling code through
 * formatShader or formatShaderWithValue. oesShader and yuvShader add the extension and precision
 * header, build each variant once with the constructor's strength, and cache it.
 */
package app.billing;

import android.app.Activity;

import java.util.Locale;
import java.util.Random;

public abstract class EffectFilter {

    protected static final Random random = new Random(System.currentTimeMillis());

    /**
     * OES samples one external texture. YUV samples separate y, u and v planes.
     */
    protected enum TextureType {
        YUV, OES
    }

    /**
     * Fixed at construction; it is the only strength value the cached builders ever pass to
     * buildShader.
     */
    private final float strength;

    /**
     * Each cache fills on its first request. Later calls return the cached text even when they
     * pass a different width or height.
     */
    private String yuvCache = null;
    private String oesCache = null;

    public EffectFilter(float strength) {
        this.strength = strength;
    }

    /**
     * The first %s receives the sampler uniform declarations and the second receives statements
     * defining vec4 color. Templates must therefore declare interp_tc and use color only after the
     * second placeholder.
     */
    protected static String formatShader(TextureType type, String shaderStr) {
        if (TextureType.OES.equals(type)) {
            return String.format(Locale.ENGLISH, shaderStr,
                    "uniform samplerExternalOES oes_tex;\n",
                    "  vec4 color = texture2D(oes_tex, interp_tc);\n");
        }
        // u and v are centred on 0, so y = 0.5 with u = v = 0.5 decodes to gray (0.5, 0.5, 0.5,
        // 1).
        return String.format(Locale.ENGLISH, shaderStr,
                "uniform sampler2D y_tex;\n" +
                        "uniform sampler2D u_tex;\n" +
                        "uniform sampler2D v_tex;\n",
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n");
    }

    /**
     * The value fills the template's %f. Locale.ENGLISH keeps the '.' separator GLSL needs, so
     * 1.43 prints as 1.430000.
     */
    protected static String formatShaderWithValue(TextureType type, String shaderStr, float value) {
        if (TextureType.OES.equals(type)) {
            return String.format(Locale.ENGLISH, shaderStr,
                    "uniform samplerExternalOES oes_tex;\n",
                    "  vec4 color = texture2D(oes_tex, interp_tc);\n", value);
        }
        return String.format(Locale.ENGLISH, shaderStr,
                "uniform sampler2D y_tex;\n" +
                        "uniform sampler2D u_tex;\n" +
                        "uniform sampler2D v_tex;\n",
                "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n", value);
    }

    public abstract String buildShader(TextureType textureType, int width, int height, float strengthValue);

    public abstract String getLabel(Activity activity);

    public final String oesShader(int width, int height) {
        String result = oesCache;
        if (result != null) {
            return result;
        }
        // The same header is prepended for both texture types.
        result = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + buildShader(TextureType.OES, width, height, strength);
        return oesCache = result;
    }

    public final String yuvShader(int width, int height) {
        String result = yuvCache;
        if (result != null) {
            return result;
        }
        result = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + buildShader(TextureType.YUV, width, height, strength);
        return yuvCache = result;
    }
}
