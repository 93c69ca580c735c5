package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.collector.StandInCollector;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the stand-in server, collector and printer from stubs/, then the launcher
 * activity the manifest names, as a launcher starts it. Its screen's texts are printed and the
 * window is saved as target/start.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Everything the app may reach at start, the server, collector and printer, is set up
        // before any activity exists.
        StandInServer server = StandInServer.start();
        StandInCollector.install(true);
        StandInPrinter.install(true);
        // Restricting the intent to the app's package makes resolveActivity return the manifest's
        // launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The class name makes the intent explicit, as the one a launcher sends.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup takes the activity through create, start and resume, with its views attached.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        // 300 real 10 ms pauses, about 3 s, idling the looper each time so that work posted from
        // background threads reaches the screen before it is captured.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + info.activityInfo.name);
        printTexts(root);
        // The w360dp-h640dp xhdpi qualifiers, at 2 px per dp, give a 720×1280 px display, which
        // the decor view is laid out to fill.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved as " + png.getAbsolutePath());
        // The server is stopped only after the capture, since the screen may still be loading from
        // it until then.
        server.stop();
    }

    /**
     * Depth-first in child order; an invisible or gone view hides its whole subtree, and buttons
     * print too, being TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
