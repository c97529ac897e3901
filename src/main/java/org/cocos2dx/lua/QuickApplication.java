/*
 * Sets up the app's shared services and crash reporting when the main process starts; any other
 * process of the app returns early and skips all of this. onCreate finds the current process name
 * by matching its pid against the running processes and compares it to the package name. Only on a
 * match does initialize run, then crash reporting starts.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.content.Context;

import com.quicksdk.QuickSdkApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.util.IntentUtils;
import com.pritatia.game.util.dataCollection.DataCollectionAdjust;

public class QuickApplication extends QuickSdkApplication {
    private AppContext appContext;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcess = getCurProcessName();
        String packageName = getPackageName();
        // If no running process matches the pid, the name stays empty, so the check fails and
        // setup is skipped.
        if (!currentProcess.equals(packageName)) {
            return;
        }
        initialize();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void initialize() {
        // The intent action prefix is the package name plus an underscore, e.g.
        // "com.example.app_".
        IntentUtils.initAction(getPackageName() + "_");
        appContext = AppContext.getInstance();
        // Stores this Application in the AppContext singleton, which the later init calls run
        // after.
        appContext.setContext(this);
        LTRepository.init(this);
        DataCollectionAdjust.getInstance().init(this.getApplicationContext());
    }

    private String getCurProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            // Keeps scanning after a match, so the last entry with this pid wins.
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }
}
