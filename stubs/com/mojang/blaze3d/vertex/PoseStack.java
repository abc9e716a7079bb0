// Stand-in for Mojang's PoseStack: one pose, with nothing pushed; the stand-in does not use it.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public static final class Pose {
    }
}
