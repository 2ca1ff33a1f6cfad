/*
 * Builds GLSL fragment shader source that sharpens a frame by subtracting each pixel's differences
 * from four neighbours. buildShader emits one of two shaders: one samples an external OES texture,
 * and the other samples three planes y_tex, u_tex and v_tex and converts each sample to RGB. Step
 * sizes and strength are written into the source as literal assignments, so a new shader must be
 * built whenever width, height or value changes. getLabel returns the string resource, and the
 * constructor passes 0.7F to EffectFilter.
 */
package app.billing;

import android.app.Activity;

import live.brainbattle.R;

public final class SharpnessEffect extends EffectFilter {

    @Override
    public final String getLabel(final Activity activity) {
        return activity.getString(R.string.effect_value_sharpness);
    }

    @Override
    public final String buildShader(TextureType textureType,
                                    int width, int height, float value) {
        // One pixel in texture coordinates: a width of 640 gives 0.0015625. Java prints floats
        // below 0.001 in E notation, such as 5.2083336E-4 for a width of 1920, and GLSL float
        // literals accept that form too.
        String stepSizeXStr = "stepsizeX = " + (1F / width) + ";\n";
        String stepSizeYStr = "stepsizeY = " + (1F / height) + ";\n";
        // value is written unchanged as the sharpening strength.
        String scaleStr = "scale = " + value + ";\n";

        if (TextureType.OES.equals(textureType)) {
            // scale, stepsizeX and stepsizeY are plain globals assigned at the top of main, not
            // uniforms. Neighbours sit at pixel offsets (-0.5,-1), (-1,+0.5), (+1,-0.5) and
            // (+1,+0.5). nbr_color sums their differences from the centre, and the output is
            // centre minus 2*scale*sum. Example: centre 0.5, every neighbour 0.4 and scale 0.7
            // give a sum of -0.4, so the result is 0.5 + 0.56 = 1.06. A pixel brighter than its
            // surroundings is pushed brighter still.
            return "uniform samplerExternalOES oes_tex;\n" +
                    (" float scale;\n" +
                            " float stepsizeX;\n" +
                            " float stepsizeY;\n" +
                            "varying vec2 interp_tc;\n" +
                            "void main() {\n" +
                            stepSizeXStr +
                            stepSizeYStr +
                            scaleStr +
                            "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n" +
                            "  vec2 coord;\n" +
                            "  vec4 color = texture2D(oes_tex, interp_tc);\n" +
                            "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n" +
                            "  coord.y = interp_tc.y - stepsizeY;\n" +
                            "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                            "  coord.x = interp_tc.x - stepsizeX;\n" +
                            "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                            "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                            "  coord.x = interp_tc.x + stepsizeX;\n" +
                            "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n" +
                            "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                            "  coord.x = interp_tc.x + stepsizeX;\n" +
                            "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                            "  nbr_color += texture2D(oes_tex, coord).rgb - color.rgb;\n" +
                            "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n" +
                            "}\n");
        }

        // Same filter for planar YUV input. u and v are centred by subtracting 0.5, and each of
        // the five samples goes through the same RGB conversion. A change to those coefficients
        // must be made in all five copies, and in TintEffect and VignetteEffect as well.
        return "uniform sampler2D y_tex;\n" +
                "uniform sampler2D u_tex;\n" +
                "uniform sampler2D v_tex;\n" +
                (" float scale;\n" +
                        " float stepsizeX;\n" +
                        " float stepsizeY;\n" +
                        "varying vec2 interp_tc;\n" +
                        "void main() {\n" +
                        stepSizeXStr +
                        stepSizeYStr +
                        scaleStr +
                        "  vec3 nbr_color = vec3(0.0, 0.0, 0.0);\n" +
                        "  vec2 coord;\n" +
                        "  float y = texture2D(y_tex, interp_tc).r;\n" +
                        "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n" +
                        "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n" +
                        "  vec4 color = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n" +

                        "  coord.x = interp_tc.x - 0.5 * stepsizeX;\n" +
                        "  coord.y = interp_tc.y - stepsizeY;\n" +
                        "   y = texture2D(y_tex, coord).r;\n" +
                        "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                        "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                        "  vec4 color1 = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n" +
                        "  nbr_color += color1.rgb - color.rgb;\n" +

                        "  coord.x = interp_tc.x - stepsizeX;\n" +
                        "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                        "   y = texture2D(y_tex, coord).r;\n" +
                        "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                        "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                        "  vec4 color2 = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n" +
                        "  nbr_color += color2.rgb - color.rgb;\n" +

                        "  coord.x = interp_tc.x + stepsizeX;\n" +
                        "  coord.y = interp_tc.y - 0.5 * stepsizeY;\n" +
                        "   y = texture2D(y_tex, coord).r;\n" +
                        "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                        "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                        "  vec4 color3 = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n" +
                        "  nbr_color += color3.rgb - color.rgb;\n" +

                        "  coord.x = interp_tc.x + stepsizeX;\n" +
                        "  coord.y = interp_tc.y + 0.5 * stepsizeY;\n" +
                        "   y = texture2D(y_tex, coord).r;\n" +
                        "   u = texture2D(u_tex, coord).r - 0.5;\n" +
                        "   v = texture2D(v_tex, coord).r - 0.5;\n" +
                        "  vec4 color4 = vec4(y + 1.403 * v, " +
                        "                      y - 0.344 * u - 0.714 * v, " +
                        "                      y + 1.77 * u, 1);\n" +
                        "  nbr_color += color4.rgb - color.rgb;\n" +

                        "  gl_FragColor = vec4(color.rgb - 2.0 * scale * nbr_color, color.a);\n" +
                        "}\n");
    }

    /**
     * 0.7F goes to the EffectFilter constructor.
     */
    public SharpnessEffect() {
        super(0.7F);
    }
}
