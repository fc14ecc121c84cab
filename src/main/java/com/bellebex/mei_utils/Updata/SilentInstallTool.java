/*
 * Installs an APK file through a PackageInstaller session in three ordered steps: create a
 * full-install session sized to the file, stream the file into it, then commit it with a broadcast
 * PendingIntent so the result reaches the given receiver class. Each step runs only if the
 * previous one succeeded. The session id is passed from step to step as a plain int, with -1
 * marking a failed creation. Failures are logged or printed and never thrown to the caller.
 */
package com.bellebex.mei_utils.Updata;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bellebex.mei_utils.BroadcastReceiver.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class SilentInstallTool {
    private static int mSessionId = -1;
    private static final String TAG = "Updata";

    /**
     * Returns as soon as the commit is handed off, so the outcome arrives later at mClass and not
     * through a return value; if session creation or the copy fails, nothing is committed and the
     * receiver gets nothing.
     */
    public static void installApp(String path,Context context, Class<InstallResultReceiver> mClass) {
        Log.e(TAG,"install28 path="+path);
        File file = new File(path);
        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // The declared size lets the installer check space up front; File.length() gives the byte
        // count, or 0 if the file does not exist.
        params.setSize(file.length());
        try {
            // setAllowDowngrade is looked up by reflection because it is not on the public SDK
            // surface; if lookup or invoke fails, the exception is dropped and the session goes
            // ahead without it.
            Method allowDowngrade = PackageInstaller.SessionParams.class
                    .getMethod("setAllowDowngrade", boolean.class);
            allowDowngrade.invoke(params, true);
        }catch (Exception e) {
            e.getMessage();
        }
        int sessionId = createSession(packageInstaller, params);
        Log.e(TAG,"install28  sessionId="+sessionId);
        // -1 is the value createSession returns when the installer throws IOException.
        if (sessionId != -1) {
            boolean copySuccess = copyInstallFile(packageInstaller, sessionId, path);
            Log.e(TAG,"install28  copySuccess="+copySuccess);
            if (copySuccess) {
                execInstallCommand(context, packageInstaller, sessionId,mClass);
            }
        }
    }

    /**
     * Returns the new session id, or -1 if createSession throws IOException; other exceptions
     * propagate.
     */
    private static int createSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * Writes the whole APK into the session as base.apk and returns true only after fsync; on
     * IOException the session is abandoned, which discards the partial data, and false is
     * returned.
     */
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String path) {
        boolean success = false;
        PackageInstaller.Session session = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            File file = new File(path);
            session = packageInstaller.openSession(sessionId);
            // Offset 0 and the full file length declare one entry that covers the entire file.
            out = session.openWrite("base.apk", 0, file.length());
            in = new FileInputStream(file);
            int total = 0, c;
            // Reads in 1024 * 64 = 65536-byte chunks; total is used only for the log line.
            byte[] buffer = new byte[1024 * 64];
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            // fsync runs before the stream is closed so all written bytes are persisted before
            // commit.
            session.fsync(out);
            Log.e(TAG,"streamed " + total + " bytes");
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            if (session != null) {
                session.abandon();
            }
        } finally {
            try {
                // Closing the session releases only this handle, so execInstallCommand can reopen
                // the same session by id.
                if (session != null) {
                    session.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Reopens the session by id and commits it; commit is asynchronous, so "begin session" only
     * means the request was handed to the installer.
     */
    private static void execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId,Class<InstallResultReceiver> mClass) {
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            // The result goes straight to the receiver class (API 26+ drops implicit broadcasts to
            // manifest receivers); the installer adds the status extras, so it must be mutable.
            Intent intent = new Intent(context, mClass).setAction("com.hehe.install");
            // Using sessionId as the request code gives each session its own PendingIntent, so
            // FLAG_UPDATE_CURRENT cannot overwrite the intent of a different install.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            Log.e(TAG,"begin session");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"begin erroeIO"+e.getMessage());
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"begin erroe"+e.getMessage());
        }finally {
            if (session != null) {
                session.close();
            }
        }

    }
}
