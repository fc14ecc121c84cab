/*
 * Logs the result of a PackageInstaller session that arrives as a broadcast. It reads the status
 * extra and logs either success or the installer's status message, under both its own tag and the
 * "Updata" tag. It changes no state and ignores a null intent.
 */
package com.bellebex.mei_utils.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public class InstallResultReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"收到安装反馈广播了");
        Log.e("Updata","收到安装反馈广播了");
        if (intent == null) {
            return;
        }

        // If the status extra is missing, it defaults to STATUS_FAILURE, so such an intent is
        // logged as a failure.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            Log.d(TAG, "APP Install Success!");
            Log.e("Updata", "APP Install Success!");
        } else {
            // Every status other than STATUS_SUCCESS lands here, including PackageInstaller's
            // pending-user-action status. The message can be null, in which case it is printed as
            // "null".
            String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            Log.d(TAG, "Install FAILURE status_massage" + statusMessage);
            Log.e("Updata", "Install FAILURE status_massage" + statusMessage);
        }
    }
}
