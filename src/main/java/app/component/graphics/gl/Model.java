/*
 * Draws textured rectangles with OpenGL ES 2.0, where one mesh can be drawn at many placements.
 * Model holds a placement's vertical offset and alpha. Quad owns the vertex data, a compiled
 * shader program and one texture, and its draw copies a Model's two fields into shader uniforms. A
 * frame calls bind once, then draw for each Model with an MVP matrix, then unbind; draw relies on
 * the program, texture and attribute arrays that bind set up. Every GL call here, the
 * constructor's included, needs a current GL context on the calling thread.
 */
package app.component.graphics.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Where and how strongly a mesh is drawn: a vertical offset in model units and an alpha that
 * multiplies the texture's own.
 */
public class Model {

    /**
     * Added to the y of every vertex before the MVP matrix is applied: 0 draws the quad where it
     * was built, and 0.5 raises it by half a model unit.
     */
    private float offset;
    /**
     * Multiplies each texel's alpha in the fragment shader. It starts at 1, so a new Model shows
     * the texture as it is, and 0.5 halves every pixel's opacity.
     */
    private float alpha = 1.0f;

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * A textured rectangle, width x height, centred on (0, 0, z). It owns its shader program and
     * texture, so it must be made on the GL thread. Use: bind, draw for each Model, unbind.
     */
    public static class Quad {

        private static final String TAG = "Model.Quad";

        /**
         * The offset is added in model space, before the MVP matrix, so the shift is scaled and
         * rotated along with the quad. The added vector has w 0, so the position's w stays 1.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uMvpMatrix;\n"
                + "uniform float uOffset;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = uMvpMatrix * (aPosition + vec4(0.0, uOffset, 0.0, 0.0));\n"
                + "  vTexCoord = aTexCoord;\n"
                + "}\n";

        /**
         * Keeps the texel's colour and scales only its alpha, so uAlpha fades the quad without
         * darkening it.
         */
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "uniform float uAlpha;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
                + "  gl_FragColor = vec4(color.rgb, color.a * uAlpha);\n"
                + "}\n";

        /** Triangle strip corners: bottom left, bottom right, top left, top right. */
        private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

        private final FloatBuffer vertices;
        /**
         * setFlip rewrites these coordinates in place, and bind hands this same buffer to GL.
         */
        private final FloatBuffer texCoords;
        private final int program;
        private final int texture;
        private final int positionHandle;
        private final int texCoordHandle;
        private final int mvpMatrixHandle;
        private final int offsetHandle;
        private final int alphaHandle;
        private final int textureHandle;

        /**
         * textureId is a drawable resource, uploaded unscaled. With repeat the texture wraps
         * (GL_REPEAT needs power-of-two sides), else its edge pixels stretch.
         */
        public Quad(Context context, float width, float height, float z, int textureId, boolean repeat) {
            // Half sizes put the corners at plus or minus width/2 and height/2: a 2 x 1 quad spans
            // x from -1 to 1 and y from -0.5 to 0.5.
            float x = width / 2f;
            float y = height / 2f;
            // The corners are in the same order as TEX_COORDS and the triangle strip, and all of
            // them share the same z.
            vertices = floatBuffer(new float[] {-x, -y, z, x, -y, z, -x, y, z, x, y, z});
            texCoords = floatBuffer(TEX_COORDS);

            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            // Reading the link status puts GL's message in the log when linking fails; the
            // constructor carries on either way.
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] == 0) {
                Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            }
            // Locations are looked up once, after linking, because they stay fixed for a linked
            // program; bind and draw use only these cached handles.
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
            offsetHandle = GLES20.glGetUniformLocation(program, "uOffset");
            alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
            textureHandle = GLES20.glGetUniformLocation(program, "uTexture");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the bitmap at its file's pixel size instead of scaling it to screen density,
            // so a texture made for repeat keeps its power-of-two sides.
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureId, options);
            int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
            // The texture is bound only while its parameters and pixels are set, then unbound so
            // that later texture calls leave it alone.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering without mipmaps makes the texture complete with level 0 alone, so
            // no mipmaps need to be generated.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // The pixels now live in GL memory, so the Java bitmap is freed at once.
            bitmap.recycle();
        }

        private static FloatBuffer floatBuffer(float[] values) {
            // A direct buffer in native byte order, 4 bytes per float, as client-side vertex
            // arrays need; the 12 corner values take 48 bytes.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Rewound to 0 so that GL reads from the first value.
            buffer.put(values).position(0);
            return buffer;
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile is only logged, and the shader is still returned and attached.
            if (compiled[0] == 0) {
                Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        /**
         * Mirrors the texture across the quad: flipX left to right, flipY top to bottom.
         */
        public void setFlip(boolean flipX, boolean flipY) {
            // Always starts from the unflipped TEX_COORDS, so calls don't add up: flipX turns the
            // bottom-left (0, 1) into (1, 1), a second setFlip(true, false) leaves the same
            // result, and setFlip(false, false) restores the original.
            float[] coords = new float[TEX_COORDS.length];
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = flipX ? 1f - TEX_COORDS[i] : TEX_COORDS[i];
                coords[i + 1] = flipY ? 1f - TEX_COORDS[i + 1] : TEX_COORDS[i + 1];
            }
            // Overwrites the buffer that bind points GL at, then rewinds it.
            texCoords.put(coords).position(0);
        }

        public void bind() {
            GLES20.glUseProgram(program);
            // The texture goes on unit 0, and the sampler uniform is set to 0 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Three tightly packed floats per vertex (stride 0), read straight from the direct
            // buffer.
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        }

        /**
         * Draws the bound quad moved by the model's offset and faded by its alpha.
         */
        public void draw(Model model, float[] mvpMatrix) {
            // false means no transpose, so mvpMatrix must be column-major, as
            // android.opengl.Matrix builds it.
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glUniform1f(offsetHandle, model.offset);
            GLES20.glUniform1f(alphaHandle, model.alpha);
            // Four vertices drawn as a strip make two triangles that cover the rectangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        public void unbind() {
            // Undoes bind, so later GL code doesn't find these arrays enabled or this program in
            // use.
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glUseProgram(0);
        }
    }
}
