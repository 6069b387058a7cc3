/*
 * Wraps a shader program for particle drawing and caches the locations of its matrix and texture
 * uniforms. load fills these locations after the program is built, so bindTexture and setMatrix
 * give correct results only after load has run. Both setters make their calls through
 * GlContextHolder.currentGl20, which must already hold the active context.
 */
package com.privalor.basket.particle;

import com.privalor.basket.resource.StreamSource;
import com.privalor.basket.resource.ShaderProgram;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.util.GlContextHolder;

import javax.microedition.khronos.opengles.GL11;

public final class ParticleShader extends ShaderProgram {
    private boolean useTexture = true;
    private int matrixLocation;
    private int textureLocation;
    
    public ParticleShader(StreamSource vertex, StreamSource pixel, String[] attributeBindings) {
        super(vertex, pixel, attributeBindings);
    }

    public final void bindTexture(Texture texture) {
        if (useTexture) {
            // Uses texture unit 0 and points the sampler uniform at that same unit.
            GlContextHolder.currentGl20.glActiveTexture(GL11.GL_TEXTURE0);
            texture.bind();
            GlContextHolder.currentGl20.glUniform1i(textureLocation, 0);
        }
    }
    
    public final void setMatrix(Matrix matrix) {
        GlContextHolder.currentGl20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getBuffer());
    }
    
    @Override
    public final void load(GlContext context) {
        if (programId == 0) {
            // Contexts with a version below 131072 are left unloaded; programId stays 0, so a
            // later call tries again.
            if (context.getVersion() < 131072) return;
            Gl20Object gl = (Gl20Object)context;
            
            super.load(context);
            
            if (useTexture)
                textureLocation = gl.glGetUniformLocation(programId, "u_texture");

            matrixLocation = gl.glGetUniformLocation(programId, "u_vmatrix");
        }
    }
}
