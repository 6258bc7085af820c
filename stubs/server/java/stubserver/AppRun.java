// Stand-in for the device's system side in runs and tests: mounts storage, binds the app's spice service as Android would, and runs the main looper while background work answers.
package stubserver;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the server stand-in, mounts the device's storage and gives it room (Glide keeps its disk
     * cache there and sizes it from it) and lets bindService reach the app's SpiceNetworkService.
     */
    public static List<String> prepare(Application app, Class<? extends Service> spiceService) throws Exception {
        List<String> log = StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        Intent intent = new Intent(app, spiceService);
        Service service = Robolectric.buildService(spiceService, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, spiceService), service.onBind(intent));
        return log;
    }

    /** Runs the main looper until the condition holds, for at most the given time; returns it. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
