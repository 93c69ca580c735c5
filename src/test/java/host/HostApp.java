package host;

import android.os.Process;

import cn.lansavio.embc.reading.application.APP;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.common.info.AppInfo;

/**
 * The app as Robolectric hosts it (robolectric.properties names it). Bugly's upgrade module, Beta,
 * starts only in the process that Beta.initProcessName names, the package by default; Bugly reads
 * the process name from /proc/pid/cmdline, which Robolectric's pid lacks. This names the process as
 * Bugly reads it before APP.onCreate initialises Bugly, once for the whole JVM.
 */
public class HostApp extends APP {
    @Override
    public void onCreate() {
        Beta.initProcessName = AppInfo.a(this, Process.myPid());
        super.onCreate();
    }
}
