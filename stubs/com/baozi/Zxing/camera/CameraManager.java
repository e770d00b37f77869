package com.baozi.Zxing.camera;
import android.content.Context;
import android.view.SurfaceHolder;
import java.io.IOException;
// SKELETON (qr helper replaces)
public class CameraManager {
    private static CameraManager cameraManager;
    public static void init(Context context) { if (cameraManager == null) cameraManager = new CameraManager(); }
    public static CameraManager get() { return cameraManager; }
    public void openDriver(SurfaceHolder holder) throws IOException {}
    public void closeDriver() {}
    public void openLight() {}
    public void offLight() {}
}
