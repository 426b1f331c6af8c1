/*
 * Reads QR codes from the camera preview and returns their combined text as CSV to the calling
 * activity. On each resume it checks the camera permission and opens the camera. Making the
 * surface visible then leads to surfaceCreated, which starts the preview with this activity as the
 * frame callback. Each frame is decoded in a centred square. Structured-append symbols are
 * gathered by position into frames and, once a set is complete, into parts by page, while plain
 * codes ending in a "911,<id>,<total>,<page>" line are accepted one page at a time in order.
 * Dialogs set busy and release the camera until a button restarts the preview, and the result
 * dialog's confirm joins parts, passes it to CsvUtil.toCsv and finishes; read progress lives in
 * fields that resetState clears.
 */
package jp.co.norvania.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvania.app.R;
import jp.co.norvania.app.fragment.ConfirmDialogFragment;
import jp.co.norvania.app.fragment.MessageDialogFragment;
import jp.co.norvania.app.util.CsvUtil;
import jp.co.norvania.app.util.DisplayUtils;

/**
 * Acts as its own preview-frame and surface callback, so the camera, holder and reading state are
 * shared fields touched from those callbacks and from the dialog listeners.
 */
public class QRDrugActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Null whenever the camera is released; onPause, releaseCamera and the scanning dialogs set it
     * back to null, and openCamera opens a new one only when it is null.
     */
    private Camera camera;
    /**
     * Saved in surfaceCreated so restartPreview can attach a reopened camera to the same surface.
     */
    private SurfaceHolder surfaceHolder;
    private TextView statusView;
    private SurfaceView surfaceView;

    /*
     * 0 : 未処理
     * それ以外 : 処理済みのページ番号
     */
    private int state;

    /**
     * Page total from the last accepted 911 line of a plain code; while it and state are above
     * zero, plain codes without a 911 line are ignored.
     */
    private int expectedTotal;

    /**
     * Kept so a second denial does not stack another settings dialog, and so
     * requestCameraPermission does not ask again while it is shown.
     */
    private AlertDialog permissionDialog;

    CountDownTimer readTimer = null; // 別グループ読み取り時のメッセージ表示用タイマ
    /**
     * Ten slots, so page numbers 1 to 10 (pageIndex 0 to 9); a plain multi-page code is appended
     * page by page into the single slot at pageIndex.
     */
    String[] parts = new String[10]; // 読み取ったQRの内容をページ番号の位置で保持する
    int expectedCount = 0; // このグループを構成するQRの数
    int readCount = 0; // 同じグルーップの読み取り済み数
    Integer currentGroup = null; // 現在読み取っているQRのグループ番号
    List<Integer> seenGroups = new ArrayList<Integer>(); // 読み取り済みのグループ番号
    /**
     * Sixteen slots cover every value of the 4-bit position field, 0 to 15.
     */
    String[] frames = new String[16]; // 読み取ったQRの内容をフレーム番号の位置で保持する
    Integer totalCount = 0; // 911コードに書かれた総ページ数
    Integer pageIndex = 0; // 911コードのページ番号(0始まり)
    String firstCode = ""; // 最初に読んだ911コードのID
    String secondCode = ""; // その後に読んだ911コードのID
    String lastMessage = ""; // 直前に読み取った911コード

    /**
     * True while a scanning dialog is up; onPreviewFrame drops decoded frames and the dialog
     * methods return early, so a frame arriving before the camera stops cannot open a second
     * dialog.
     */
    boolean busy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, as requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_qr_drug);

        statusView = (TextView) findViewById(R.id.activity_qr_drug_textview);
        surfaceView = (SurfaceView) findViewById(R.id.activity_qr_drug_surfaceView);

        // Runs after statusView is bound because resetState hides it.
        resetState();

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the request code passed by requestCameraPermission; other codes go to the
        // superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // パーミッションの許可を得た場合
                checkCameraPermission();
            } else {
                // パーミッションの許可を拒否された場合
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Reached when the system would still show a rationale, meaning the request
                    // can be made again later, so the screen simply closes.
                    finish();
                } else if (permissionDialog == null || !permissionDialog.isShowing()) {
                    // 設定画面へ誘導するダイアログ
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.no_permission_title)
                            .setMessage(R.string.no_permission_never)
                            .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                                // Opens this app's details page in system settings; the button
                                // also dismisses the dialog, whose dismiss listener then finishes
                                // this screen.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent();
                                    myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    myIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(myIntent);
                                }
                            })
                            .setNegativeButton(R.string.permission_close, null)
                            .create();
                    // Both buttons and the back key dismiss the dialog, so each way out of it ends
                    // in finish and the screen does not stay open without the permission.
                    permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    permissionDialog.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // カメラの利用が許可されている場合
            openCamera();
            // Making the surface visible creates it, which calls surfaceCreated to configure and
            // start the preview; onPause hides it again, so each resume gets a fresh surface.
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        } else {
            // カメラの利用が許可されていない場合
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // No request is made while the go-to-settings dialog is on screen; that dialog closes the
        // screen itself.
        if(permissionDialog == null || !permissionDialog.isShowing()){
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }

    private void openCamera() {
        // Registers this activity for surface events before the camera is used; restartPreview
        // also reopens through here.
        surfaceView.getHolder().addCallback(this);
        try {
            // A camera still held (opened by onResume while a dialog was up, or by the permission
            // result just before onResume) is kept, as a second open fails.
            if (camera == null) {
                camera = android.hardware.Camera.open();
            }
            // Camera.open returns null on a device with no back-facing camera.
            if (camera == null) {
                showCameraError();
            }
        } catch (Exception e) {
            showCameraError();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hiding the surface destroys it, so the next resume recreates it and surfaceCreated
        // restarts the preview.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
        // The callback is cleared before stopping so no frame is delivered for a released camera;
        // releaseCamera uses the same order.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //解析フレームに対する処理
        try {
            Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
            // The crop is a centred square whose side is 80% of the preview height. For a
            // 1920x1080 preview: side 864, left (1920-864)/2 = 528, top (1080-864)/2 = 108.
            int cropWidth = (int) (previewSize.height * 0.8f);
            int cropHeight = (int) (previewSize.height * 0.8f);
            int left = (previewSize.width - cropHeight) / 2;
            int top = (previewSize.height - cropHeight) / 2;
            // Reads only the luminance bytes of the preview data inside the crop; the false flag
            // leaves the image unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, left, top, cropWidth, cropHeight, false);
            String result = "";
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader qrCodeReader = new QRCodeReader();
            // decode throws when no QR code is found, so most frames end in the catch at the
            // bottom and the next frame simply tries again.
            Result readResult = qrCodeReader.decode(bitmap);

            // The raw bytes still hold the mode header that getText leaves out, which is what
            // tells split symbols apart.
            byte b[] = readResult.getRawBytes();
            // ダイアログ表示中は処理しない
            if(busy) {
                return;
            }

            // A high nibble of 0x3 ('0' is 0x30) is the QR structured-append mode indicator, so
            // this symbol is one of a set spread over several codes.
            if(((b[0] & 0xf0) == '0')) {
                // 分割QRコードの場合
                result = readResult.getText();
                // Structured-append header: the low nibble of b[0] is the position, the high
                // nibble of b[1] is the count minus one, and the next 8 bits, across b[1] and
                // b[2], are the parity byte used here as the group. Example: bytes 0x31, 0x2A,
                // 0xB0 give position 1, expectedCount 3 and group 0xAB (171).
                int currentGrp = ((b[1]&0xf) << 4)|((b[2]&0xf0)>>4);
                int frameNumber;
                boolean grpSeen = false;

                // The seen-group check runs only when a new group starts. Once a group is
                // accepted, the check below rejects any other group until showGroupAlert clears
                // currentGroup.
                if(currentGroup == null) {
                    // 初回のみ
                    for(Integer i : seenGroups) {
                        if(i.intValue() == currentGrp) {
                            grpSeen = true;
                            break;
                        }
                    }
                    if(grpSeen) {
                        // 読み取り済みのグループなので処理しない
                        startReadTimer();
                        return;
                    }
                    else {
                        // Recorded as soon as the set's first symbol is read, so once this set is
                        // finished or dropped through showGroupAlert its symbols are rejected
                        // until resetState.
                        seenGroups.add(currentGrp);
                    }
                }

                if(currentGroup != null && currentGroup.intValue() != currentGrp) {
                    // 同じグループ以外は処理しない
                    startReadTimer();
                    return;
                }

                frameNumber = b[0]&0xf;

                // Recomputed from every symbol; the symbols of one set carry the same count.
                expectedCount = ((b[1]&0xf0)>>4) + 1;
                currentGroup = currentGrp;
                // Vibrates only for a position not yet held, so a symbol that stays in view does
                // not buzz on every frame.
                if(frames[frameNumber] == null){
                    //バイブレーション処理
                    vibrate();
                }

                // The last non-empty line decides whether this symbol carries the 911 line.
                String code = lastNonEmptyLine(result);
                if(code.startsWith("911,")){
                    // 911コード
                    if(lastMessage.equals(code)) {
                        // 直前のQRコードと同じ
                        return;
                    }
                    else {
                        // Remembered so that while this symbol stays in view, later frames stop at
                        // the check above instead of storing it again.
                        lastMessage = code;
                    }

                    String[] base = code.split(",");

                    // Example: "911,X,3,2" gives totalCount 3 and pageIndex 1.
                    totalCount = Integer.parseInt(base[2]);
                    pageIndex = (Integer.parseInt(base[3]) - 1);
                    // 911コードより前だけにする
                    result = result.substring(0, result.indexOf(code));
                    // The first ID read becomes firstCode; each later one is kept in secondCode
                    // and compared once the set is complete.
                    if(firstCode.isEmpty()) {
                        firstCode = base[1];
                    }
                    else {
                        secondCode = base[1];
                    }
                }

                // 今読んでいるのはframeNumberのQR
                frames[frameNumber] = result;

                // すでに読んだフレームの数
                readCount = 0;
                // Counts filled slots rather than symbols read, so the same position seen twice
                // counts once.
                for(frameNumber = 0;frameNumber < frames.length;frameNumber++) {
                    if(frames[frameNumber] != null) {
                        readCount++;
                    }
                }

                if(readCount > 0) {
                    // ステータス表示
                    cancelReadTimer();
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(readCount + " / " + expectedCount + "読み取り済みです");
                }

                if(expectedCount != readCount) {
                    // 読み取り未完
                    return;
                }

                if(!secondCode.isEmpty() && !secondCode.equals(firstCode)) {
                    // 別のIDのQRコードを読んだ
                    secondCode = "";
                    showGroupAlert(totalCount, 1);
                    return;
                }
                // Rejects a finished set for a page already stored, but only when an ID is known
                // and no differing second ID has been seen.
                if(parts[pageIndex] != null && secondCode.isEmpty() && !firstCode.isEmpty()) {
                    // このページはすでに読み取り済み
                    showGroupAlert(totalCount, 1);
                    return;
                }

                // このグループ完了
                StringBuilder groupData = new StringBuilder();
                // Joins positions 0 to expectedCount-1 in order, and assigning replaces whatever
                // the page slot held.
                for(frameNumber = 0;frameNumber < expectedCount;frameNumber++) {
                    groupData.append(frames[frameNumber]);
                }
                parts[pageIndex] = groupData.toString();

                // すべてのグループが完了したかどうか
                int partCount = 0;
                for(frameNumber = 0;frameNumber < parts.length;frameNumber++) {
                    if(parts[frameNumber] != null) {
                        partCount++;
                    }
                }
                // With no 911 line, totalCount stays 0, so a single finished set counts as
                // complete.
                if(partCount < totalCount) {
                    // まだ別グループがある
                    showGroupAlert(totalCount, partCount);
                    return;
                }

                // The page text is already in parts, so an empty string goes to showResultDialog,
                // whose append then leaves parts unchanged.
                result = "";
            }
            else {
                // 通常のQRコードの場合
                bitmap = new BinaryBitmap(new HybridBinarizer(source));
                // The same crop is decoded again with the multi-format reader to get the plain
                // text.
                MultiFormatReader reader = new MultiFormatReader();
                readResult = reader.decode(bitmap);
                result = readResult.getText();
                String code = lastNonEmptyLine(result);
                if(code.startsWith("911,")){
                    // 911コード
                    if(lastMessage.equals(code)) {
                        // 直前のQRコードと同じ
                        return;
                    }
                    else {
                        lastMessage = code;
                    }
                    String[] base = code.split(",");
                    // Example: "911,X,3,2" gives expectedTotal 3 and currentPage 2; a page number
                    // above the total shows an error that resets reading when confirmed.
                    expectedTotal = Integer.parseInt(base[2]);
                    int currentPage = Integer.parseInt(base[3]);
                    if(expectedTotal < currentPage) {
                        // エラー
                        showCameraOpenError();
                        return;
                    }
                    else if(firstCode.isEmpty()) {
                        firstCode = base[1];
                    }
                    else {
                        secondCode = base[1];
                    }
                    // state holds the last accepted page, so only page state+1 is taken. Any other
                    // page releases the camera and shows the wrong-order dialog. A page whose ID
                    // differs from the first page's goes on to the ID check below.
                    if(currentPage != state+1) {
                        // エラー
                        releaseCamera();
                        vibrate();
                        showWrongOrder();
                        return;
                    }
                    else if(currentPage != expectedTotal && (secondCode.isEmpty() || secondCode.equals(firstCode))) {
                        // 911コードより前だけにする
                        result = result.substring(0, result.indexOf(code));
                        // Not the last page: the text before the 911 line waits in the next-page
                        // dialog and is stored only if the user confirms.
                        showNextDialog(currentPage, result);
                        return;
                    }
                    // 911コードより前だけにする
                    result = result.substring(0, result.indexOf(code));
                    // 先頭行を取り除く (page 1 of 1 is kept whole, like any first page)
                    if(state > 0) {
                        result = result.substring(result.indexOf('\n') + 1);
                    }
                } else if(expectedTotal > 0 && state > 0){
                    // 911コードのない途中のQRコードは処理しない
                    return;
                }
                // For a plain code both IDs are empty, and for page 1 of 1 only the first is set,
                // so both pass this check.
                if(!secondCode.isEmpty() && !secondCode.equals(firstCode)) {
                    secondCode = "";
                    showGroupAlert(totalCount, 1);
                    return;
                }
                // Stopped here because this path ends in the result dialog.
                releaseCamera();
                // The three confirm dialogs share this tag and are added at once through
                // executePendingTransactions, so a dialog still attached means one is already up
                // and this frame is dropped.
                Fragment dialog = getFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
                if(dialog != null) {
                    return;
                }
            }
            // Both paths meet here: a completed split set passes an empty string, and a plain code
            // passes its text.
            showResultDialog(result);

        } catch (Exception e) {
            // Decode misses and parse errors on a malformed 911 line both end here, and the frame
            // is left unhandled.
            e.printStackTrace();
        }

    }

    /**
     * Shown when the camera cannot be opened or started; it cannot be cancelled, and its only
     * button returns RESULT_OK with status "ok" and no RESULT_CSV, then closes the screen.
     */
    void showCameraError() {
        FragmentManager fragmentManager = getFragmentManager();
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setTitle(getResources().getString(R.string.camera_err_title));
        dialog.setMessage(getResources().getString(R.string.camera_err_msg));
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialogFragment.MessageDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent i = new Intent();
                i.putExtra("status", "ok");
                setResult(RESULT_OK, i);
                finish();
            }
        });
        dialog.show(fragmentManager, "alert1");
    }

    /**
     * Used when a 911 line names a page above its total. Release and vibration happen even if a
     * dialog is already up, but then no second dialog is shown. Confirming clears all reading and
     * restarts the preview.
     */
    private void showCameraOpenError() {
        if(camera != null) {
            releaseCamera();
        }
        //バイブレーション処理
        vibrate();
        if(busy) {
            return;
        }
        busy = true;
        FragmentManager fragmentManager = getFragmentManager();
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setTitle(getResources().getString(R.string.camera_err_title));
        dialog.setMessage(getResources().getString(R.string.camera_err_msg));
        dialog.setCancelable(false);
        dialog.show(fragmentManager, "alert1");
        dialog.setListener(new MessageDialogFragment.MessageDialogListener() {
            @Override
            public void onConfirm() {
                busy = false;
                resetState();
                restartPreview();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The screen size is used only to pick a matching preview size; below API 13 it stays
            // 0 x 0, and the first supported size is used.
            android.view.Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // APIレベル17(JELLY_BEAN_MR1)以上の対応
                display.getRealSize(screenSize);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // APIレベル13(HONEYCOMB_MR2)以上の対応
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    screenSize.set(metrics.widthPixels, metrics.heightPixels);
                } catch (Exception e) {
                    display.getSize(screenSize);// サイズの取得
                }
            }
            //カメラの向きを指定
            camera.setDisplayOrientation(DisplayUtils.getDisplayOrientation(this));

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size targetSize = null;

            // プレビューサイズの設定一覧
            List<Camera.Size> supportList = parameters.getSupportedPreviewSizes();
            // Sizes are compared swapped, so a 1080x1920 screen matches a 1920x1080 preview.
            for (int i = 0; i < supportList.size(); i++) {
                Camera.Size item = supportList.get(i);
                // 画面サイズと一致するプレビューサイズを探す
                if (item.width == screenSize.y && item.height == screenSize.x) {
                    targetSize = item;
                    break;
                }
            }
            // Falls back to the first listed size, whatever its shape; the crop in onPreviewFrame
            // is derived from whichever size is set.
            if (targetSize == null) {
                targetSize = supportList.get(0);
            }
            parameters.setPreviewSize(targetSize.width, targetSize.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            // Kept for restartPreview, which attaches the reopened camera to this holder.
            this.surfaceHolder = holder;
            // Frames reach onPreviewFrame only once this callback is set.
            camera.setPreviewCallback(this);
            this.camera.startPreview();
        } catch (Exception e) {
            showCameraError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Camera release is left to onPause and the dialog methods.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }


    /**
     * 画面のタッチ時のイベントハンドラー
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (camera != null) {
            int action = event.getAction();
            // A tap restarts autofocus on the open camera; autoFocus with a null callback focuses
            // once without reporting the outcome.
            if (action == MotionEvent.ACTION_DOWN) {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                boolean enableAutofocus = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                if (enableAutofocus) {
                    //オートフォーカスする
                    camera.cancelAutoFocus();
                    camera.autoFocus(null);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 読み取り状態のリセット
     */
    void resetState(){
        state = 0;
        expectedTotal = 0;
        expectedCount = 0;
        readCount = 0;
        currentGroup = null;
        totalCount = 0;
        pageIndex = 0;
        firstCode = "";
        secondCode = "";
        lastMessage = "";
        busy = false;
        for(int i = 0;i < frames.length;i++) {
            frames[i] = null;
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i] = null;
        }
        // Forgetting seen groups lets a set read earlier in this session be read again.
        seenGroups.clear();
        statusView.setVisibility(View.INVISIBLE);
    }

    private void restartPreview() {
        // ダイアログのキャンセル・OK押下時カメラのプレビューを再開します。
        openCamera();
        if (camera == null) {
            // openCamera has shown the camera error, which closes the screen.
            return;
        }
        camera.setDisplayOrientation(DisplayUtils.getDisplayOrientation(this));
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            showCameraError();
        }
    }

    /**
     * Asks for the next page of a plain multi-page code; the page text is stored only on confirm,
     * and cancel restarts scanning with state unchanged.
     */
    private void showNextDialog(final int num,final String text){
        // 次のQRコードの読み取りを促すダイアログ表示
        if(busy) {
            return;
        }
        busy = true;
        if(camera != null) {
            releaseCamera();
        }
        //バイブレーション処理
        vibrate();
        FragmentManager fragmentManager = getFragmentManager();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setMessage(getResources().getString(R.string.qr_next));
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                busy = false;
                String str = null;
                // Example for three pages: confirming page 1 stores its text and sets state 1,
                // confirming page 2 appends it without its first line and sets state 2, and page 3
                // then goes straight to the result dialog.
                if(state == 0) {
                    // 内容そのまま保持
                    parts[pageIndex] = text;
                    // Equal to num here, as only page state+1 = 1 reaches this dialog while state
                    // is 0.
                    state = 1;
                }
                else {
                    // 先頭行を除いて連結する
                    str = text.substring(text.indexOf('\n') + 1);
                    parts[pageIndex] += str;
                    // 次のプレビューに備える
                    state = num;
                }
                restartPreview();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

                busy = false;
                restartPreview();
            }
        });
        dialog.show(fragmentManager, ConfirmDialogFragment.class.getName());
        // Runs the show transaction now, so the tag lookup in onPreviewFrame finds the dialog on
        // the very next frame.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Stores the final text before asking, so confirm sees every page and cancel throws all of it
     * away through resetState.
     */
    private void showResultDialog(final String text) {
        // 読み取り結果の確認ダイアログ表示
        if(busy) {
            return;
        }
        busy = true;
        if(camera != null) {
            releaseCamera();
        }

        //バイブレーション処理
        vibrate();
        // The first text for this slot is stored and later text is appended; the empty string from
        // a finished split set leaves the slot as it was.
        if(parts[pageIndex] == null) {
            parts[pageIndex] = text;
        }
        else {
            parts[pageIndex] += text;
        }
        FragmentManager fragmentManager = getFragmentManager();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setTitle(getResources().getString(R.string.qr_title));
        dialog.setMessage(getResources().getString(R.string.qr_msg));
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                busy = false;
                // 各ページの内容を結合する
                StringBuilder data = new StringBuilder();
                // Parts are joined in slot order, skipping empty slots, which for split sets is
                // page order.
                for(int i = 0;i < parts.length;i++) {
                    if(parts[i] == null) {
                        continue;
                    }
                    String item = parts[i];
                    // JAHIS形式の場合はヘッダーを整形する
                    if(item.indexOf("JAHIS") == 0) {
                        if(i == 0) {
                            // First part: only the text before the first comma of the header line
                            // is kept, followed by everything from the '\r' on. Example:
                            // "A,B\r\nrest" becomes "A\r\nrest". This needs a '\r' in the part.
                            Integer idx = item.indexOf('\r');
                            item = item.substring(0, idx).split(",")[0] + item.substring(idx);
                        }
                        else {
                            // 先頭行を取り除く
                            item = item.substring(item.indexOf('\n') + 1);
                        }
                    }
                    data.append(item);
                }

                // The joined text goes through CsvUtil.toCsv and returns to the caller under
                // RESULT_CSV.
                String result = CsvUtil.toCsv(data.toString());
                Intent i = new Intent();
                i.putExtra("RESULT_CSV", result);
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

                busy = false;
                // 読み取りをクリアし、カメラのプレビューを再開(リトライのような挙動)
                resetState();
                restartPreview();
            }
        });
        dialog.show(fragmentManager, ConfirmDialogFragment.class.getName());
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Shown when a plain page arrives out of order; confirm resumes scanning with the stored pages
     * kept, and cancel closes the screen without setting a result.
     */
    private void showWrongOrder(){
        // QRコードの順番が違いますダイアログ表示
        if(busy) {
            return;
        }
        busy = true;
        if(camera != null) {
            releaseCamera();
        }

        //バイブレーション処理
        vibrate();
        FragmentManager fragmentManager = getFragmentManager();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setMessage(getResources().getString(R.string.qr_wrong_order));
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                busy = false;
                restartPreview();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();

                busy = false;
                finish();
            }
        });
        dialog.show(fragmentManager, ConfirmDialogFragment.class.getName());
        getFragmentManager().executePendingTransactions();
    }

    private void startReadTimer() {
        // 別グループの読み取りイベントが来た場合にタイマを(再)スタートする
        if(readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
        // Runs two seconds, ticking each second: the wrong-group message shows while it runs, then
        // the progress count comes back, or the label hides if nothing was read. Restarting on
        // every wrong frame keeps the message up while the wrong code stays in view.
        readTimer = new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText( getResources().getString( R.string.qr_wrong_group ) );
            }
            @Override
            public void onFinish() {
                if(readCount > 0 && expectedCount > 0) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(readCount + " / " + expectedCount + "読み取り済みです");
                }
                else {
                    statusView.setVisibility(View.INVISIBLE);
                }
            }
        };
        readTimer.start();
    }
    /**
     * Leaves readTimer set; startReadTimer cancels and replaces it anyway.
     */
    private void cancelReadTimer() {
        // 正しいグループのQRを読めた場合
        if(readTimer == null) {
            return;
        }
        readTimer.cancel();
    }

    /**
     * Uses the system vibrator service for a 100 ms pulse.
     */
    void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Splits on newlines and trims each line, which drops '\r' endings. For example,
     * "a\r\n911,X,1,1\n\n" gives "911,X,1,1". If every line is blank, the input is returned as it
     * was.
     */
    private String lastNonEmptyLine(String result) {
        String[] parts = result.split("\n");
        for(int i = parts.length - 1;i >= 0;i--) {
            String item = parts[i].trim();
            if(item.length() == 0) {
                continue;
            }
            return item;
        }

        return result;
    }

    /**
     * Shown when a split set finishes but pages remain, or when an ID or page check fails.
     * Confirming clears the current set's symbols and count but keeps stored pages, IDs and seen
     * groups, so scanning goes on with the next set.
     */
    private void showGroupAlert(int total, int count) {
        // 次のグループの読み取りを促すアラート表示
        if(busy) {
            return;
        }
        busy = true;
        if(camera != null) {
            releaseCamera();
        }

        FragmentManager fragmentManager = getFragmentManager();
        MessageDialogFragment alert = new MessageDialogFragment();
        // count then total are passed as the format arguments; after the first of three pages,
        // that is 1 and 3.
        alert.setMessage(String.format(getResources().getString(R.string.qr_new_group), count, total));
        alert.setCancelable(false);
        alert.show(fragmentManager, "alert1");
        alert.setListener(new MessageDialogFragment.MessageDialogListener() {
            @Override
            public void onConfirm() {
                restartPreview();

                busy = false;

                // タイマーラベルを表示する
                statusView.setVisibility(View.VISIBLE);
                // Clearing currentGroup lets the next symbol start a new set and go through the
                // seen-group check.
                expectedCount = 0;
                currentGroup = null;
                statusView.setVisibility(View.INVISIBLE);
                statusView.setText("");
                // フレーム情報をクリアする
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = null;
                }
            }
        });
    }
}
