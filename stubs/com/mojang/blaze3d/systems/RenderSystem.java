// Stand-in for Mojang's RenderSystem: holds the camera's model-view matrix for the frame.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }
}
