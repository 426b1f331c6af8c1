/*
 * Runs a full-screen camera scanner that reads one QR code, or a set of up to sixteen split QR
 * codes, asks the user to confirm, and passes the text to an upload dialog before returning a
 * status to the caller. onResume checks the camera permission and opens the camera, and showing
 * the SurfaceView leads to surfaceCreated, which picks a preview size and registers onPreviewFrame
 * for frames. onPreviewFrame decodes each frame and either takes a single code at once or collects
 * parts in qrParts under one sessionId until expectedCount parts are held. qrData, qrParts,
 * sessionId, expectedCount and isProcessing are shared by frame handling, the dialog listeners and
 * resetScan, which clears them whenever scanning starts over. onPause hides the surface and
 * releases the camera, so each resume opens it again.
 */
package jp.co.norvania.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import jp.co.norvania.app.R;
import jp.co.norvania.app.fragment.MessageDialogFragment;
import jp.co.norvania.app.fragment.UploadDialogFragment;
import jp.co.norvania.app.fragment.ConfirmDialogFragment;
import jp.co.norvania.app.util.DisplayUtils;

/**
 * Acts as both the frame receiver and the surface listener, so one instance owns the camera from
 * openCamera until onPause.
 */
public class QRCaptureActivity extends Activity  implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final String TAG = "QRCaptureActivity";
    private SurfaceView surfaceView;
    private AlertDialog permissionDialog;
    private Camera camera;
    UploadDialogFragment progressFragment;
    MessageDialogFragment alertFragment;
    TextView countText;
    /**
     * Reused for the scan confirmation and the upload retry dialog; listeners reach the dialog
     * through this field, so it must point at the one just shown.
     */
    ConfirmDialogFragment retryFragment = null;
    String qrData, registryKey = "";
    Intent resultIntent = null;
    Bundle resultBundle = null;

    /**
     * Part count declared by the current split set, 1 to 16; zero until a first part is accepted.
     */
    int expectedCount = 0;
    /**
     * Parity of the first accepted part; null means no split set has started, and a later part
     * joins only when its parity equals this value.
     */
    Integer sessionId = null;
    /**
     * One slot per part index; the index is a 4-bit value from 0 to 15, so sixteen slots cover
     * every value.
     */
    String[] qrParts = new String[16];
    /**
     * Set while a confirmation dialog for a finished scan is open, so frames still arriving do not
     * open a second one; the confirm and cancel listeners of those dialogs clear it.
     */
    boolean isProcessing = false;

    private void requestCameraPermission() {
        // 権限をリクエストする
        String permissions[] = {Manifest.permission.CAMERA};
        // Skipped while the dialog that sends the user to settings is showing, so the onResume
        // call does not start another request over it; request code 2 must match the check in
        // onRequestPermissionsResult.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }

    private void openCamera() {
        // Registered before the surface is shown below, so surfaceCreated runs with the camera
        // field already set.
        surfaceView.getHolder().addCallback(this);
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                showCameraError();
            }
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            showCameraError();
        }
    }

    /**
     * Shows a dialog that back or an outside touch cannot close; its only button reports RESULT_OK
     * with status "ok" and finishes.
     */
    void showCameraError() {
        final FragmentManager fm = getFragmentManager();
        alertFragment = new MessageDialogFragment();
        alertFragment.setTitle(getResources().getString(R.string.camera_err_title));
        alertFragment.setMessage(getResources().getString(R.string.camera_err_msg));
        alertFragment.setCancelable(false);
        alertFragment.show(fm, "alert1");
        alertFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
            @Override
            public void onConfirm() {
                alertFragment.dismiss();
                resultIntent = new Intent();
                resultBundle = new Bundle();
                resultBundle.putString("status", "ok");
                resultIntent.putExtras(resultBundle);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

    }

    /**
     * Called at start and after each cancelled or retried scan, so no part of an earlier set leaks
     * into the next one.
     */
    void resetScan() {
        qrData = null;

        expectedCount = 0;
        sessionId = null;
        for( int i = 0 ; i < qrParts.length ; i ++) {
            qrParts[i] = null;
        }
        // The counter stays hidden until a split part is stored again.
        countText.setVisibility(View.INVISIBLE);
    }

    void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Gives 100 ms of feedback when a single code is read or a split part fills an empty slot.
        vibrator.vibrate(100);
    }

    /**
     * Shows a progress dialog that performs the upload from its arguments and reports back a
     * response string; it can run again for the same qrData through the retry dialog.
     */
    void uploadQrCode() {

        progressFragment = new UploadDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.qr_title));
        bundle.putString("message", getResources().getString(R.string.qr_msg));
        // Only an endpoint name is passed; the registry key comes from the launching intent and
        // the code text is the joined result in qrData.
        bundle.putString("url", "SaveQRCode");
        bundle.putString("code", "mkpj1");
        bundle.putString("registrykey", registryKey);
        bundle.putString("qrcode", qrData);
        progressFragment.setArguments(bundle);
        progressFragment.show(getFragmentManager(), "progress");
        progressFragment.setCallback(new UploadDialogFragment.UploadCallback() {
            @Override
            public void onUploadResult(String response) {
                progressFragment.getDialog().dismiss();
                final FragmentManager fm;
                // Three outcomes: "OK" ends with status "ok", "RETRY" offers another try, and any
                // other string ends with status "finish".
                if (response.equals("OK")) {
                    fm = getFragmentManager();
                    alertFragment = new MessageDialogFragment();
                    alertFragment.setTitle(getResources().getString(R.string.qr_send_ok_title));
                    alertFragment.setMessage(" ");
                    alertFragment.setCancelable(false);
                    alertFragment.show(fm, "alert1");
                    alertFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            alertFragment.dismiss();
                            resultIntent = new Intent();
                            resultBundle = new Bundle();
                            resultBundle.putString("status", "ok");
                            resultIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                } else {
                    // Confirm uploads the same qrData again with a fresh progress dialog; cancel
                    // discards all parts and restarts the preview for a new scan.
                    if (response.equals("RETRY")){
                        fm = getFragmentManager();
                        retryFragment = new ConfirmDialogFragment();
                        retryFragment.setTitle(getResources().getString(R.string.qr_title_err));
                        retryFragment.setMessage(getResources().getString(R.string.qr_msg_err));
                        retryFragment.setCancelable(false);
                        retryFragment.show(fm, "alert1");
                        retryFragment.setListener(new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                retryFragment.dismiss();
                                uploadQrCode();
                            }

                            @Override
                            public void onCancel() {
                                retryFragment.dismiss();
                                isProcessing = false;
                                resetScan();
                                camera.startPreview();
                            }
                        });
                        // Returns so that the server error dialog below is not shown as well.
                        return;
                    }

                    // Reached for every response other than "OK" and "RETRY", including an empty
                    // string.
                    fm = getFragmentManager();
                    alertFragment = new MessageDialogFragment();
                    alertFragment.setTitle(getResources().getString(R.string.sever_err_title));
                    alertFragment.setMessage(getResources().getString(R.string.sever_err_msg));
                    alertFragment.setCancelable(false);
                    alertFragment.show(fm, "OK");
                    alertFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                            resultIntent = new Intent();
                            resultBundle = new Bundle();
                            // "finish" tells the caller the upload failed, unlike the "ok" of
                            // success or camera error.
                            resultBundle.putString("status", "finish");
                            resultIntent.putExtras(resultBundle);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    });

                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since the window rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // getStringExtra yields null when the extra is absent, replacing the "" default.
        registryKey = intent.getStringExtra("registrykey");

        setContentView(R.layout.qr);
        countText = (TextView) findViewById(R.id.tx_cnt);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // Needs countText found first, because resetScan hides it.
        resetScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (surfaceView != null) {
            // Making the SurfaceView GONE destroys its surface, so on resume surfaceCreated runs
            // again for the newly opened camera.
            surfaceView.setVisibility(View.GONE);
        }
        if (camera != null) {
            // Removed before stopping and releasing, so no frame is delivered to onPreviewFrame
            // for a released camera.
            camera.setPreviewCallback(null);
            // プレビュー停止
            camera.stopPreview();
            camera.release();
            // Null lets onTouchEvent skip focusing until the camera is opened again.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        try {
            // Size comes from the camera field; surfaceCreated set it to a supported preview size.
            Camera.Size size = this.camera.getParameters().getPreviewSize();
            // Crops a centred square of 80% of the preview height; for 1920x1080 the side is 864,
            // x1 = (1920-864)/2 = 528 and y1 = (1080-864)/2 = 108.
            int cropw, croph = cropw = (int)(size.height * 0.8f);
            int x1 = (size.width - cropw)/2;
            int y1 = (size.height - croph)/2;

            /** 認識用のPlanar画像生成 */
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, size.width, size.height,x1, y1, cropw, croph, false);
            {
                // HybridBinarizer turns the luminance crop into black and white for the reader.
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    QRCodeReader qrCodeReader = new QRCodeReader();

                    // decode throws when no code is found; the catch below drops such a frame
                    // silently and the next frame tries again.
                    Result result = qrCodeReader.decode(bitmap);
                    result.getText().getBytes("UTF-8");
                    // Raw data bytes of the code; the high nibble of the first byte chooses the
                    // path below.
                    byte[] resultData = result.getRawBytes();
                    // A high nibble other than 3 means a single code; for example a first byte
                    // 0x31 goes to the split path, 0x41 to this one.
                    if((resultData[0] & 0xf0) != 0x30) {
                        bitmap = new BinaryBitmap(new HybridBinarizer(source));
                        // The text of a single code is taken from a second decode of the same crop
                        // with MultiFormatReader.
                        qrData = new MultiFormatReader().decode(bitmap).getText();

                        // Preview stops before the guard, so frames already queued while a dialog
                        // is open return just below.
                        this.camera.stopPreview();
                        if(isProcessing) {
                            return;
                        }
                        isProcessing = true;
                        // Vibrates once per accepted single code, after the guard, so duplicates
                        // stay silent.
                        vibrate();

                        final FragmentManager fm = getFragmentManager();
                        retryFragment = new ConfirmDialogFragment();
                        retryFragment.setTitle(getResources().getString(R.string.qr_title));
                        retryFragment.setMessage(getResources().getString(R.string.qr_msg));
                        retryFragment.setCancelable(false);
                        retryFragment.show(fm, "alert1");
                        retryFragment.setListener(new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Cleared before the upload; further re-entry is held off because
                                // the preview stays stopped until a cancel.
                                isProcessing = false;
                                retryFragment.dismiss();
                                uploadQrCode();
                            }

                            @Override
                            public void onCancel() {
                                retryFragment.dismiss();
                                isProcessing = false;
                                resetScan();
                                // Restarting the preview and registering the callback again
                                // resumes frame delivery for a new scan.
                                QRCaptureActivity.this.camera.startPreview();
                                QRCaptureActivity.this.camera.setPreviewCallback(QRCaptureActivity.this);
                            }
                        });
                    } else {
                        // 分割QRコード: 連番・総数・パリティを取り出す
                        int partIndex = resultData[0] & 0xf;
                        // The total is taken only from a part that is stored below, so a part of
                        // another set does not change it.
                        int total = ((resultData[1] & 0xf0) >> 4) + 1;
                        // With raw bytes 0x31, 0x2A, 0x5C: part index 0x31 & 0xf = 1, total 0x2 +
                        // 1 = 3, parity 0xA0 | 0x5 = 0xA5 (165).
                        int parity = ((resultData[1] & 0xf) << 4) | ((resultData[2] & 0xf0) >> 4);
                        // The first part read fixes the parity that every later part must match.
                        if(sessionId == null) {
                            sessionId = parity;
                            expectedCount = total;
                            // Vibrates only when the slot was empty, so reading the same part
                            // again overwrites it silently.
                            if(qrParts[partIndex] == null) {
                                vibrate();
                            }
                            qrParts[partIndex] = result.getText();
                        }else {
                            // sessionId is unboxed here, so the parity values are compared as
                            // ints.
                            if (sessionId == parity){
                                expectedCount = total;
                                if(qrParts[partIndex] == null) {
                                    vibrate();
                                }
                                qrParts[partIndex] = result.getText();
                            }else {
                                // A part with another parity is shown as invalid on each such
                                // frame and stored parts are kept.
                                Toast.makeText(this, getResources().getString(R.string.qr_invalid), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Counts filled slots over all sixteen; with parts 0 and 2 of 3 held the
                        // label reads "2 / 3 読み取り済みです".
                        int stored = 0;
                        for(int i = 0 ; i < qrParts.length ; i ++) {
                            if(qrParts[i]!= null)
                                stored++;
                        }
                        if (stored > 0) {
                            countText.setVisibility(View.VISIBLE);
                            countText.setText(stored + " / " + expectedCount + "読み取り済みです");
                        }

                        // Waits for more frames until the filled count equals the declared total.
                        if (expectedCount != stored)
                            return;

                        StringBuilder sb = new StringBuilder();
                        // Joins parts in index order; parts "AB", "CD" and "EF" at indexes 0 to 2
                        // give "ABCDEF".
                        for(int i = 0 ; i < expectedCount; i++){
                            sb.append(qrParts[i]);
                        }

                        qrData = sb.toString();

                        // Same stop and guard as the single-code path, so only the first
                        // completing frame opens the dialog.
                        this.camera.stopPreview();
                        if(isProcessing)
                            return;

                        isProcessing = true;

                        // No vibration here, since each part already vibrated when it was stored.
                        final FragmentManager fm = getFragmentManager();
                        retryFragment = new ConfirmDialogFragment();
                        retryFragment.setTitle(getResources().getString(R.string.qr_title));
                        retryFragment.setMessage(getResources().getString(R.string.qr_msg));
                        retryFragment.setCancelable(false);
                        retryFragment.show(fm, "alert1");
                        retryFragment.setListener(new ConfirmDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The upload dialog is shown before this confirmation is
                                // dismissed.
                                isProcessing = false;
                                uploadQrCode();
                                retryFragment.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                // Cancel throws away the whole set and starts collecting from an
                                // empty state.
                                isProcessing = false;
                                retryFragment.dismiss();
                                resetScan();
                                QRCaptureActivity.this.camera.startPreview();
                                QRCaptureActivity.this.camera.setPreviewCallback(QRCaptureActivity.this);
                            }
                        });
                    }

                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only code 2, sent by requestCameraPermission, is handled here.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults counts as not granted; when granted, a new instance starts with
        // the forward flag so the scan result still goes to the original caller, and this one
        // finishes.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Activityを再起動する
            startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
            return;
        }
        // True after a plain refusal; the scanner cannot work without the camera, so it ends.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // 権限リクエストを拒否された場合の対応

            // 本アプリではカメラの権限がなければ動作できないので終了させる
            finish();

        } else {
            // 「今後は確認しない」にチェックされた場合の対応
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                // Built only when not already showing, so repeated results do not stack dialogs.
                permissionDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.no_permission_title)
                        .setMessage(R.string.no_permission_never)
                        .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens the system details page for this app's own package.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.permission_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create();
                // Any dismissal finishes the activity, including after the settings button, since
                // its click also closes the dialog.
                permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                permissionDialog.show();
            }

            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only while permission is held; otherwise onRequestPermissionsResult
        // decides what follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // パーミッションを要求する
            requestCameraPermission();
            return;
        }

        openCamera();

        // Showing the surface is what leads to surfaceCreated, which configures and starts the
        // preview.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (camera != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Focus is attempted only when the device reports autofocus support.
                    if (getApplicationContext().getPackageManager().
                            hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                        // タップでオートフォーカスを実行する
                        camera.cancelAutoFocus();
                        // Any running focus is cancelled first; the null callback means the focus
                        // result is ignored.
                        camera.autoFocus(null);
                    }
                // ACTION_DOWN falls through to this break, so no other action acts on the camera.
                default:
                    break;
            }
        }
        // The event is always passed on; focusing does not consume it.
        return super.onTouchEvent(event);
    }

    /**
     * Size changes are ignored; the preview size is chosen once in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    @SuppressLint("NewApi")
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point realSize = new Point();
            // Below HONEYCOMB_MR2 realSize stays 0 by 0, so no size matches and the first
            // supported size is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    realSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
                } catch (Exception ignored) {
                    display.getSize(realSize);
                }
            }

            camera.setDisplayOrientation(DisplayUtils.getRotation(this));

            Camera.Parameters params = this.camera.getParameters();
            Camera.Size selectedPreviewSize = null;
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
            for (int i = 0; i < previewSizes.size(); i++) {
                Camera.Size size = previewSizes.get(i);
                // Width and height are swapped in the comparison: a 1080x1920 portrait display
                // picks a 1920x1080 preview size.
                if (size.width == realSize.y && size.height == realSize.x) {
                    selectedPreviewSize = size;
                    break;
                }
            }

            // When nothing matches the display, the first supported size is used.
            if (selectedPreviewSize == null) {
                // なかったらとりあえず先頭のサイズ
                selectedPreviewSize = previewSizes.get(0);
            }
            // Parameters are applied before the display, callback and preview start, so the first
            // frame already has the chosen size.
            params.setPreviewSize(selectedPreviewSize.width, selectedPreviewSize.height);
            camera.setParameters(params);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here, such as a camera that failed to open, ends in the camera error
            // dialog.
            showCameraError();
        }
    }

    /**
     * Nothing to undo here; onPause stops and releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
