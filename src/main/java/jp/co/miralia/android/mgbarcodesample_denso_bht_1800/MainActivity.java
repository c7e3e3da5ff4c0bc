/*
 * Shows scanned barcode values in a numbered list and drives the device scanner through the
 * BarcodeManager SDK. Creating the manager in onCreate leads to onBarcodeManagerCreated, which
 * takes the first scanner, enables ITF, registers this activity for data and claims the scanner.
 * onPause closes it, onResume reapplies the settings and claims it again, and onDestroy tears down
 * both the scanner and the manager. A volume key or the scan button pulses the software trigger,
 * and each read arrives in onBarcodeDataReceived, which appends a row and writes the value to a
 * log file on the UI thread. A rightward swipe on the title image clears the list, and
 * mBarcodeScanner stays null until a scanner is found, so the trigger and lifecycle paths check it
 * first.
 */
package jp.co.miralia.android.mgbarcodesample_denso_bht_1800;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent;
import com.mellerix.bhtsdk.barcode.BarcodeException;
import com.mellerix.bhtsdk.barcode.BarcodeManager;
import com.mellerix.bhtsdk.barcode.BarcodeScanner;
import com.mellerix.bhtsdk.barcode.BarcodeScannerSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BarcodeManager.BarcodeManagerListener
        , BarcodeScanner.BarcodeDataListener {

    private static final String TAG = "BarcodeApp";
    private BarcodeManager mBarcodeManager = null;
    private BarcodeScanner mBarcodeScanner = null;

    /**
     * Raw screen X of the last ACTION_DOWN on the title image, compared on ACTION_UP to detect a
     * swipe.
     */
    private int nX;

    private ListView list;
    /**
     * Running row number; it equals listdata.size() because both grow together on each read and
     * are reset together on a swipe.
     */
    private int count;
    private ImageView imageView;

    /**
     * Rows for the SimpleAdapter, each mapping the keys no, data and date to the text views of
     * list_data.
     */
    private ArrayList <HashMap<String,String>> listdata ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A creation failure is only logged, so the activity still shows its list without a
        // scanner.
        try {
            //Creating an instance of BarcodeManager
            BarcodeManager.create(this, this);
        } catch (final BarcodeException e) {
            Log.e(TAG, "ErrorCode is " + e.getErrorCode(), e);
        }



        imageView = findViewById(R.id.title);
        list = findViewById(R.id.listView);
        count = 0;
        listdata = new ArrayList<HashMap<String,String>>();

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Returning true for the down event is what makes Android deliver the matching
                // ACTION_UP to this listener.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] posXY = {0, 0};
                    v.getLocationOnScreen(posXY);
                    nX = (int) e.getRawX();

                    return true;
                } else {
                    //ACTION_UP -> リセット処理
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        // A lift more than 50 pixels right of the press counts as a swipe: a press
                        // at 100 and a lift at 160 gives 60 and clears the list, while a leftward
                        // or shorter move does nothing.
                        if ((int) e.getRawX() - nX > 50) {
                            listdata.clear();
                            count =0;

                            // A fresh adapter over the now empty list redraws it, and
                            // setSelection(0) scrolls back to the top.
                            SimpleAdapter adapter = new SimpleAdapter(MainActivity.this, listdata, R.layout.list_data,
                                    new String[]{"no", "data","date"},
                                    new int[]{R.id.txtNo, R.id.txtData,R.id.txtDate});
                            list.setAdapter(adapter);
                            list.setSelection(count);
                            Toast.makeText(MainActivity.this, "データをリセットしました", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                return false;
            }
        });

    }

    @Override
    public void onBarcodeManagerCreated(BarcodeManager instance) {
        mBarcodeManager = instance;
        // Only the first scanner is used; if there is none, mBarcodeScanner stays null and the
        // trigger and lifecycle paths skip scanner calls.
        try {
            //Collecting BarcodeScanner instances
            List<BarcodeScanner> scanners = instance.getBarcodeScanners();
            /* If BarcodeScanner is found*/
            if (scanners.size() > 0) {
                //Getting the first BarcodeScanner
                mBarcodeScanner = scanners.get(0);
                //Adding BarcodeDataListener to receive the barcode data
                mBarcodeScanner.addDataListener(this);
                //Creating BarcodeScannerSettings to change the BarcodeScanner settings
                BarcodeScannerSettings settings = mBarcodeScanner.getSettings();
                //Setting ITF barcodes to read
                settings.decode.symbologies.itf.enabled = true;
                //Applying BarcodeScannerSettings to the BarcodeScanner
                mBarcodeScanner.setSettings(settings);
                //Claiming the BarcodeScanner
                mBarcodeScanner.claim();
            }
        } catch (final BarcodeException e) {
            Log.e(TAG, "ErrorCode is " + e.getErrorCode(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* Destroy BarcodeScanner */
        if (null != mBarcodeScanner) {
            // The scanner is destroyed and cleared before the manager that produced it is
            // destroyed.
            try {
                mBarcodeScanner.destroy();
            } catch (final BarcodeException e) {
                Log.e(TAG, "ErrorCode is " + e.getErrorCode(), e);
            }
            mBarcodeScanner = null;
        }
        /* Destroy BarcodeManager */
        if (null != mBarcodeManager) {
            mBarcodeManager.destroy();
            mBarcodeManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* Deleting SQRC key data and close BarcodeScanner */
        if (null != mBarcodeScanner) {
            // Closing on pause releases the claimed scanner while the activity is in the
            // background, and onResume claims it again.
            try {
                mBarcodeScanner.deleteSQRCEncryptKeys(this);
                mBarcodeScanner.close();
            } catch (final BarcodeException e) {
                Log.e(TAG, "ErrorCode is " + e.getErrorCode(), e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* Re-setting and claiming BarcodeScanner */
        if (null != mBarcodeScanner) {
            // Settings are reapplied before the claim so ITF stays enabled after each pause and
            // resume; if the scanner was not yet found, onBarcodeManagerCreated does this instead.
            try {
                //Creating BarcodeScannerSettings to
                //change the BarcodeScanner settings
                BarcodeScannerSettings settings = mBarcodeScanner.getSettings();
                //Setting ITF barcodes to read
                settings.decode.symbologies.itf.enabled = true;
                //Applying BarcodeScannerSettings to the BarcodeScanner
                mBarcodeScanner.setSettings(settings);
                //Claiming the BarcodeScanner
                mBarcodeScanner.claim();
            } catch (final BarcodeException e) {
                Log.e(TAG, "ErrorCode is " + e.getErrorCode(), e);
            }
        }
    }

    /* バーコードのデータを読み取った際の処理 */
    @Override
    public void onBarcodeDataReceived(final BarcodeDataReceivedEvent event) {

        // One event can carry several reads, and each is posted separately to the UI thread, where
        // the list views and listdata are updated.
        for (final BarcodeDataReceivedEvent.BarcodeData data : event.getBarcodeData()) {
            final String aim = data.getSymbologyAim();
            final String denso = data.getSymbologyDenso();
            final String code = data.getData();
            code.length();

            runOnUiThread(new Runnable() {
                String aim = null;
                String denso = null;
                String data = null;

                // Copies the values into the Runnable's fields and returns the Runnable, so the
                // call can be chained inside the runOnUiThread argument.
                Runnable setBarcodeData(String aim, String denso, String data) {
                    this.aim = aim;
                    this.denso = denso;
                    this.data = data;
                    return this;
                }

                public void run() {

                    // A null value shows a could-not-read toast, an empty string is ignored, and
                    // any other value adds a row.
                    if (null == data) {
                        Toast.makeText(MainActivity.this, "認識できませんでした", Toast.LENGTH_LONG).show();
                    } else if (!data.equals("")) { //読み取りデータが空ではない場合

                        count++;
                        Date dNow = new Date();
                        // Each row is stamped with the local time in year/month/day
                        // hour:minute:second form.
                        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String strDate = ft.format(dNow);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("no", ""+count);
                        map.put("data", data);
                        map.put("date",strDate);

                        listdata.add(map);

                        // The adapter is rebuilt over the whole listdata on each read so the new
                        // row appears.
                        SimpleAdapter adapter = new SimpleAdapter(MainActivity.this, listdata, R.layout.list_data,
                                new String[]{"no", "data","date"},
                                new int[]{R.id.txtNo, R.id.txtData,R.id.txtDate});
                        list.setAdapter(adapter);
                        // count equals the row count after the add, so the newest row is at
                        // count - 1 and the list scrolls to it.
                        list.setSelection(count - 1);

                        saveLog(data);

                    }
                }
            }.setBarcodeData(aim, denso, code));
        }
        /* バーコード読取完了後トリガーをOFFにする */
        try {
            // Once the reads are queued, the trigger is released so the next key press or button
            // tap starts a new scan.
            mBarcodeScanner.pressSoftwareTrigger(false);
        } catch (final BarcodeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();

        /* 音量キーが押下された場合にトリガーをOFF/ONする */
        if (action == KeyEvent.ACTION_DOWN) {
            int nKeyCode = event.getKeyCode();
            // Volume key presses are consumed here by returning true, so the system volume does
            // not change; their key-up events and all other keys go to the default handling.
            if ((nKeyCode == KeyEvent.KEYCODE_VOLUME_UP) || (nKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                // Without a scanner (none found, or not connected yet) there is nothing to trigger.
                if (null == mBarcodeScanner) {
                    return true;
                }
                try {
                    // Releasing the trigger before pressing it gives each press an off-then-on
                    // sequence, even if the trigger was left on.
                    mBarcodeScanner.pressSoftwareTrigger(false);
                } catch (final BarcodeException e) {
                    e.printStackTrace();
                }
                try {
                    mBarcodeScanner.pressSoftwareTrigger(true);
                } catch (final BarcodeException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    //スキャンボタンクリックイベント
    public void btnScan_onClick(View v) {
        /* ボタンが押された場合にトリガーをOFF/ONする */
        if (null == mBarcodeScanner) {
            return;
        }
        // Uses the same release-then-press pulse as the volume keys.
        try {
            mBarcodeScanner.pressSoftwareTrigger(false);
        } catch (final BarcodeException e) {
            e.printStackTrace();
        }
        try {
            mBarcodeScanner.pressSoftwareTrigger(true);
        } catch (final BarcodeException e) {
            e.printStackTrace();
        }

    }

    /* 取得データをアプリ用DCIMフォルダのファイルに上書き保存 */
    private void saveLog(String value) {

        // The log lives in the app's own DCIM directory on external storage.
        File dcim = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File logf = new File(dcim, "Barcodescan_Log.txt");
        // FileWriter without append truncates the file, so it holds only the value of the latest
        // read; a write failure is only printed.
        try (FileWriter fileWriter = new FileWriter(logf)) {
            fileWriter.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
