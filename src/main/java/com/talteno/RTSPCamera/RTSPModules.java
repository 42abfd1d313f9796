/*
 * React Native bridge module, registered under the name "RTSPModules", whose JS-callable methods
 * act through the application context kept at construction. One method shows the given model name
 * in a toast, then starts the camera activity mapped to that exact string in a new task; any other
 * name only shows the toast. The other method checks the running package name and the byte length
 * of the installed APK file. If the name differs, or the length equals one fixed value, it shows a
 * warning toast and ends the process with System.exit.
 */
package com.talteno.RTSPCamera;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class RTSPModules extends ReactContextBaseJavaModule {

    /**
     * Application context rather than an Activity, so every startActivity call made through it
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private ReactApplicationContext mContext;

    public RTSPModules(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "RTSPModules";
    }

    /**
     * 按机型打开对应的摄像头界面
     * @param model  机型名称
     */
    @ReactMethod
    public void RNOpenRTSPCameraVC(String model) {
        Toast.makeText(mContext, model, Toast.LENGTH_SHORT).show();
        // Matching is exact and case-sensitive; a null model throws NullPointerException here.
        if (model.equals("Roboduino")) {
            Intent intent = new Intent(mContext, RoboduinoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        else if (model.equals("Omniduino")) {
            Intent intent = new Intent(mContext, OmniduinoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        else if (model.equals("Arduino6WD")) {
            Intent intent = new Intent(mContext, Arduino6WDActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        else if (model.equals("Camerabit")) {
            Intent intent = new Intent(mContext, CamerabitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 字节换算为MB，截取4位小数
     */
    private BigDecimal parseApkSize(int apkSize) {
        BigDecimal df4;
        // Bytes to MB, truncated to four decimals: 1500000 / 1048576 = 1.43051147..., which
        // becomes 1.4305; 1048576 bytes gives 1.0000.
        double apkSizeMB = apkSize / (1024.0 * 1024.0);
        df4 = new BigDecimal(apkSizeMB).setScale(4, BigDecimal.ROUND_DOWN);
        return df4;
    }

    @ReactMethod
    public void RNGetPackageSize(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        // Stays empty if the lookup throws, which sends control to the else branch and exits.
        String apkName = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            apkName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (apkName.equals("com.talteno")){
            // Scans the installed applications for the entry whose package name equals this app's
            // own.
            List<ApplicationInfo> applicationInfoslist = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i=0; i<applicationInfoslist.size(); i++){
                ApplicationInfo info = applicationInfoslist.get(i);
                if (info.packageName.equals(apkName)) {
                    String packageapkname = info.publicSourceDir;
                    File apkFile = new File(packageapkname);
                    // File.length() returns a long, and the int cast wraps for files of 2 GiB or
                    // more; a missing file gives 0.
                    Integer apkSize = Integer.valueOf((int) apkFile.length());
                    parseApkSize(apkSize);
                    // The Integer is unboxed and compared exactly against a fixed byte count.
                    if (apkSize == 45403716) {
                        Toast.makeText(mContext, "此应用程序属于盗版APP，请到示例科技官网下载最新APP", Toast.LENGTH_SHORT).show();
                        //退出APP
                        System.exit(0);
                    }
                }
            }
        }
        else {
            Toast.makeText(mContext, "此应用程序属于盗版APP，请到示例科技官网下载最新APP", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }
}
