/*
 * Copies license files from /data/preload into /custom/hobot/license with shell commands and
 * checks the copies against their sources. doAuth and doAuthW each make up to three attempts of
 * copy, two-second wait and checkListenFileMD5. Both then end the process with System.exit(0)
 * whether or not a check passed, and doAuthW also copies and checks activate.txt and cacert.pem.
 * The remaining methods wipe the license directory, copy the preload folder to external storage,
 * or test that license.txt exists.
 */
package com.bellebex.mei_utils;

import java.io.File;

public class AuthTools {

    public static boolean contrastMD5(String fileName){
        // Passes the installed copy and its /data/preload source through FileUtils2.getFileMD5s
        // with the same argument 16; equal strings give true.
        String licenseFileMD5 = FileUtils2.getFileMD5s("/custom/hobot/license/"+fileName, 16);
        String data = FileUtils2.getFileMD5s("/data/preload/"+fileName, 16);
        KLogUtil.Companion.get().e("checkLicense", "fileName:"+fileName+"  data:" + data + "  licenseFileMD5:"+ licenseFileMD5);
        if(licenseFileMD5.equals(data)){
            return true;
        }
        return false;
    }

    //验证文件MD5
    public static boolean checkListenFileMD5(boolean isw) {
        // Checks run in sequence and stop at the first mismatch: with isw true, activate.txt, then
        // cacert.pem, then license.txt; with isw false, license.txt alone.
        boolean isSuccess = true;
        if (isw){
            isSuccess = contrastMD5("activate.txt");
            if (isSuccess){
                isSuccess = contrastMD5("cacert.pem");
            }
        }

        if (isSuccess){
            isSuccess = contrastMD5("license.txt");
        }

        return isSuccess;
    }

    //授权文件AuthTool
    public static  void doAuth() {
        try {
            MyApp.Companion.setIsdoAuthIng(true);
            MyApp.Companion.setHobotSDKWork(-1);
            int tryNum = 0;
            while (tryNum < 3){
                KLogUtil.Companion.get().e("logcat-p", "checkLicense AuthTool logcat -P \" ~! ~1000/! "+android.os.Process.myPid()+"\"  次数i:"+tryNum);
                // exec starts the shell and returns at once, so the two-second sleep below is what
                // gives rm, cp and sync time to finish before the check.
                Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "mkdir -p /custom/hobot/license;rm -rf /custom/hobot/license/*;cp /data/preload/license.txt /custom/hobot/license; sync;sync"});

                Thread.sleep(2000);
                boolean b = checkListenFileMD5(false);
                if (b) {
                    KLogUtil.Companion.get().e("logcat-p","checkLicense 次数i:"+tryNum+" MD5校验正常") ;
                    break;
                } else {
                    KLogUtil.Companion.get().e("logcat-p","checkLicense 次数i:"+tryNum+" MD5校验失败") ;
                }
                tryNum=tryNum+1;
            }


            KLogUtil.Companion.get().e("logcat-p", " checkLicense 文件复制完，待重启 AuthTool 非W");
            // This is reached after a passing check or after three failures alike; an exception
            // anywhere above skips the exit and leaves the isdoAuthIng flag as set.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除licents
    public static void delectLicents(){
        try {
            KLogUtil.Companion.get().e("logcat-p", "checkLicense AuthTool logcat -P \" ~! ~1000/! "+ android.os.Process.myPid() +"\"");

            // Removes only the directory's contents; the directory itself stays for the next copy.
            Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "rm -rf /custom/hobot/license/*"});
            Thread.sleep(2000);

            //检查文件是否生效
            Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "cd /custom/hobot/license;ls"});

            KLogUtil.Companion.get().e("logcat-p", "checkLicense 删除licents");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //w
    public static void doAuthW() {
        try {
            int tryNum = 0;
            while ( tryNum < 3){
                KLogUtil.Companion.get().e("logcat-p", "W版本-checkLicense AuthTool logcat -P \" ~! ~1000/! "+ android.os.Process.myPid() +"\"");
                // Unlike doAuth, it does not set the MyApp flags first.
                Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "mkdir -p /custom/hobot/license;rm -rf /custom/hobot/license/*;cp /data/preload/license.txt /custom/hobot/license;cp /data/preload/activate.txt /custom/hobot/license;cp /data/preload/cacert.pem /custom/hobot/license;sync;sync"});

                Thread.sleep(2000);
                //是否复制成功
                boolean b = checkListenFileMD5(true);
                if (b) {
                    KLogUtil.Companion.get().e("logcat-p","checkLicense 次数i:"+tryNum+" MD5校验正常") ;
                    break;
                } else {
                    KLogUtil.Companion.get().e("logcat-p","checkLicense 次数i:"+tryNum+" MD5校验失败") ;
                }
                tryNum=tryNum+1;
            }

            KLogUtil.Companion.get().e("logcat-p", " checkLicense 文件复制完，待重启 AuthTool W版");
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //copy到sdcard
    public static void copyLicense(){
        try{
            KLogUtil.Companion.get().e("logcat-p", " checkLicense copyLicense 文件复制完，待重启 AuthTool 654321");
            // With cp -r, if /sdcard/li1223 already exists the folder lands inside it as
            // li1223/preload; otherwise li1223 becomes the copy.
            Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "cp -rf /data/preload /sdcard/li1223;"});
            Thread.sleep(2000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    public static Boolean checklicenseFile(){
        //校验授权文件是否存在
        try{
           // exists() returning false and a caught exception both lead to the false return below.
           File f = new File("/custom/hobot/license/license.txt");
            //判断文件是否存在
            if(f.exists()){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        KLogUtil.Companion.get().e("shunxu","激活文件不存在");
        return false;
    }

}
