/*
 * The start command: starts the sample app as Android would, here under Robolectric with the
 * terminal's stand-ins installed. It queues the reads given as SYMBOLOGY:DATA, presses the scan
 * button, lets the main looper run, prints what the screen shows (each row, any toast) and the
 * log file, and saves a picture of the screen as target/screen.png.
 */
package terminal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import jp.co.miralia.android.mgbarcodesample_denso_bht_1800.MainActivity;
import jp.co.miralia.android.mgbarcodesample_denso_bht_1800.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class Launch {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("java.io.tmpdir", "target");
        // The runner loads its own copy of this class, so the reads travel as a property.
        System.setProperty("launch.reads", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            Terminal.install();
            BarcodeManagerService scanner = Terminal.service(BarcodeManagerService.class);
            for (String read : System.getProperty("launch.reads", "").split(" ")) {
                int colon = read.indexOf(':');
                if (colon > 0) {
                    scanner.queueRead(read.substring(0, colon), read.substring(colon + 1));
                }
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.btnScan).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = activity.findViewById(R.id.listView);
            // The app sets the list's adapter with its first row.
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            System.out.println("Rows: " + rows);
            for (int i = 0; i < rows; i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + text(row, R.id.txtNo) + " / " + text(row, R.id.txtData) + " / " + text(row, R.id.txtDate));
            }
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Barcodescan_Log.txt");
            System.out.println("Barcodescan_Log.txt: " + (log.exists() ? new String(Files.readAllBytes(log.toPath())) : "(none)"));

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getPath());
        }

        private static String text(View row, int id) {
            return ((TextView) row.findViewById(id)).getText().toString();
        }
    }
}
