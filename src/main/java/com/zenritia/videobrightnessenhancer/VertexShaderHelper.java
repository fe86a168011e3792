package com.zenritia.videobrightnessenhancer;

/**
 * Builds the vertex shader that places the video quad in the view.
 */
public class VertexShaderHelper {

    /**
     * Each corner of the quad is moved by the zoom matrix (uZoomMatrix, in the picture's own
     * units), then turned counter-clockwise by the angle whose sine and cosine are given (as
     * ffmpeg's transpose=2 turns the saved file), then mirrored left-right when flipped, and last
     * scaled by xScale and yScale so that the turned video fits the view with its aspect kept.
     */
    public static String getDefaultVertexShader(float xScale, float yScale, float sin, float cos, boolean flipped) {
        return "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "uniform mat4 uSTMatrix;\n"
                + "uniform mat4 uZoomMatrix;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "  vec4 zoomed = uZoomMatrix * aPosition;\n"
                + "  vec2 turned = vec2((" + cos + ") * zoomed.x - (" + sin + ") * zoomed.y,\n"
                + "                     (" + sin + ") * zoomed.x + (" + cos + ") * zoomed.y);\n"
                + "  gl_Position = vec4((" + (flipped ? -xScale : xScale) + ") * turned.x, ("
                + yScale + ") * turned.y, zoomed.z, zoomed.w);\n"
                + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                + "}\n";
    }
}
