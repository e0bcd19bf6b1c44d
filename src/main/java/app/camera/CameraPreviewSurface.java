/*
 * Wraps one camera preview target, either a SurfaceHolder or a SurfaceTexture. Each constructor
 * rejects null, so exactly one field is set. applyToCamera uses the holder when present and the
 * texture otherwise.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraPreviewSurface {
   private SurfaceHolder surfaceHolder;
   private SurfaceTexture surfaceTexture;

    public CameraPreviewSurface(SurfaceHolder surfaceHolder) {
        if(surfaceHolder == null) {
            throw new IllegalArgumentException("surfaceHolder may not be null");
        }
        this.surfaceHolder = surfaceHolder;
    }

    public void applyToCamera(Camera camera) throws IOException {
        if(this.surfaceHolder != null) {
            camera.setPreviewDisplay(this.surfaceHolder);
        } else {
            camera.setPreviewTexture(this.surfaceTexture);
        }
    }

    public CameraPreviewSurface(SurfaceTexture surfaceTexture) {
        if(surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture may not be null");
        }
        this.surfaceTexture = surfaceTexture;
    }
}
