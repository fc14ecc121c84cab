/*
 * Installs an APK file by running the package manager's command line in a child process, and sets
 * file modes with chmod in the same way. installBySlient checks the path, runs pm install -r and
 * maps the captured standard output to an int code. install first makes the file read-only through
 * chmod, then runs pm with an installer package, user 0 and an optional -d, and only logs the
 * outcome. Both install methods read standard output to its end before standard error, then close
 * the streams and destroy the process.
 */
package com.bellebex.mei_utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 静默安装apk
 */
public class SilentInstall {
    private static final String TAG = "SilentInstall";

    /**
     * 执行静默安装
     * @param packagePath 传入的文件路径，绝对路径！！
     * @return 返回：-1表示路径为null；1表示安装成功或路径不是有效文件；2表示安装失败
     */
    public static int installBySlient(Context context, String packagePath){
        int result;
        try {
            // a null path makes new File throw, which ends in the -1 result below
            File file = new File(packagePath);
            // An empty path, a missing file (whose length is 0) or a directory returns 1 here
            // without running pm, which is the same value a successful install gives.
            if (packagePath == null || packagePath.length() == 0 || file.length()<=0|| !file.exists() || !file.isFile()) {
                return 1;
            }
            //执行静默安装的代码
            String[] args = { "pm", "install", "-r", packagePath };
            // Passing the arguments as an array keeps a path with spaces as one argument, unlike
            // the single-string commands in chmod and install; -r asks pm to replace an already
            // installed package.
            ProcessBuilder processBuilder = new ProcessBuilder(args);
            Process process = null;
            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder successMsg = new StringBuilder();
            StringBuilder errorMsg = new StringBuilder();
            try {
                process = processBuilder.start();
                successResult = new BufferedReader(new InputStreamReader(
                        process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(
                        process.getErrorStream()));
                String s;

                // Standard output is read until the process closes it, and only then standard
                // error; lines are joined without separators.
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                }

                while ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                }
            } catch (IOException e) {
                // A failure starting or reading the process is only printed, and successMsg stays
                // empty or partial, so the method ends with 2 rather than -1.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (successResult != null) {
                        successResult.close();
                    }
                    if (errorResult != null) {
                        errorResult.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (process != null) {
                    process.destroy();
                }
            }


            //处理结果
            if (successMsg.toString().contains("Success") || successMsg.toString().contains("success")) {
                // Any occurrence of Success or success anywhere in the joined standard output
                // gives 1, and empty output gives 2.
                result = 1;
            } else {
                result = 2;
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }
    /**
     * Runtime.exec splits the command on whitespace, so neither argument may contain spaces. The
     * process is waited for, but its exit status is not checked.
     */
    public static void chmod(String permission, String path) {
        String command = "chmod " + permission + " " + path;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command).waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void install(File file, String pkg, boolean downgrade){
        // Mode 444 makes the file readable by owner, group and others and writable by none before
        // pm reads it.
        chmod("444", file.getAbsolutePath());
        // When downgrade is false the empty string leaves two adjacent spaces, which Runtime.exec
        // treats as one separator, so no empty argument is passed; -d allows a lower version code
        // and -i names the installer package.
        String command = "pm install -r " + (downgrade ? "-d" : "") + " -i " + pkg + " --user 0 " + file.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        try {
            proc = runtime.exec(command);
            InputStream inputStream = proc.getErrorStream();
            InputStream in  = proc.getInputStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            String line = "";
            String result="";
            while ((line = read.readLine()) != null) {
                result+=line;
            }
            BufferedReader error = new BufferedReader(new InputStreamReader(inputStream));
            String resultError="";
            while ((line = error.readLine()) != null) {
                resultError+=line;
            }



            // Only an exact match on the joined standard output counts here, so "Success" followed
            // by any other output line is logged as an error.
            if (result.equals("Success")){
                Log.i(TAG, "install: Success");
            }else{
                Log.i(TAG, "install: error"+resultError);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                try {
                    // All three process streams are closed before destroy, including the input
                    // side that is never written.
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                    proc.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                proc.destroy();
            }
        }
    }


}
