/*
 * Stand-in for the syd_camera library's parameter keys (com.oden.syd_camera), which no registry
 * serves: the extras SydCameraActivity reads.
 */
package com.oden.syd_camera.camera;

public class CameraParaUtil {
    /** JPEG quality of the picture taken, 0-100. */
    public static final String picQuality = "picQuality";
    /** Width in pixels of the picture taken. */
    public static final String picWidth = "picWidth";
    /** Width in pixels of the preview. */
    public static final String previewWidth = "previewWidth";
}
