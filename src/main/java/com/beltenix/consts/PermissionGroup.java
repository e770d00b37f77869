/*
 * Runtime permission groups from android.Manifest, each grouped by feature, with request codes for
 * most of them; the same storage permission pair appears in several groups.
 */
package com.beltenix.consts;

import android.Manifest;

public interface PermissionGroup {
    /**
     * The codes run from 100 to 106 with no repeats, so a result can be traced to one group;
     * reusing a value would make two groups indistinguishable.
     */
    int MUST_CODE = 100;
    int CAMERA_CODE = 101;
    int CHECK_VERSION_CODE = 102;
    int LOCATION_CODE = 103;
    int QR_CODE_CODE = 104;
    int FILE_MANAGE_CODE = 105;
    int IMAGE_SAVE_MANAGE_CODE = 106;

    String[] LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,};

    String[] CHECK_VERSION = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String[] MUST = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    String[] CAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    String[] QR_CODE = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,};

    String[] FILE_MANAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    String[] IMAGE_SAVE_MANAGE = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    /**
     * The only group that asks for RECORD_AUDIO, and it has no request code above.
     */
    String[] RECORD = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
}
