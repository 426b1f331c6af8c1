package jp.co.norvania.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.MultiFormatReader;

import java.io.IOException;
import java.util.List;

import jp.co.norvania.app.R;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.url.UrlBuilder;
import jp.co.norvania.app.util.DisplayUtils;
import jp.co.norvania.app.util.TokenFetcher;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/**
 * Scans a barcode from the camera preview and returns it under the "barcode" extra with result
 * 1001. Back, or a 3001 result from the skip flow, goes to login.
 */
public class BarcodeCaptureActivity
  extends Activity
  implements Camera.PreviewCallback, SurfaceHolder.Callback
{
  private Camera camera;
  private AlertDialog permissionDialog;
  private int scanDelay = 3;
  /**
   * Decoding runs only while this is true. It is cleared after the first decode and on pause.
   */
  private boolean scanning = false;
  private SurfaceView surfaceView;
  
  private void openCamera()
  {
    // The surface callbacks start the preview, so the camera is opened here before they use it.
    this.surfaceView.getHolder().addCallback(this);
    try
    {
      if (this.camera == null) {
        // An open failure is only logged and leaves the camera null.
        this.camera = Camera.open();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    this.scanDelay = 10;
    this.scanning = true;
  }
  
  private void requestCameraPermission()
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "android.permission.CAMERA";
    // No new request is made while the settings dialog is showing.
    if ((this.permissionDialog != null) && (this.permissionDialog.isShowing())) {
      return;
    }
    // Request code 2 must match the check in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, arrayOfString, 2);
  }
  
  private void returnToLogin()
  {
    LoginActivity.start(this);
    finish();
  }
  
  void vibrateDevice()
  {
    ((Vibrator)getSystemService("vibrator")).vibrate(100L);
  }
  
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // A 3001 result from the skip page (request 0) sends the user back to login.
    if ((paramInt2 == 3001) && (paramInt1 == 0)) {
      returnToLogin();
    }
  }
  
  @Override
  public void onBackPressed()
  {
    returnToLogin();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    requestWindowFeature(1);
    getWindow().addFlags(1024);
    setContentView(R.layout.activity_barcode);
    this.surfaceView = ((SurfaceView)findViewById(R.id.surfaceView));
    ((Button)findViewById(R.id.btn_skip)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // The skip page's result comes back through onActivityResult with request 0.
        Intent intent = new Intent(BarcodeCaptureActivity.this, BaseMemberRegisterWebViewActivity.class);
        intent.putExtra("URL", UrlBuilder.buildUrl("resources/point_mig_1.html", PreferenceHelper.getUserId(BarcodeCaptureActivity.this), TokenFetcher.fetchToken(BarcodeCaptureActivity.this), AppPrefs.getAdvertisingId(BarcodeCaptureActivity.this), "signup", true, true));
        BarcodeCaptureActivity.this.startActivityForResult(intent, 0);
      }
    });
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.camera != null)
    {
      // The callback is cleared before release so no frame reaches onPreviewFrame after the camera
      // is gone.
      this.camera.setPreviewCallback(null);
      this.camera.stopPreview();
      this.camera.release();
      // Set to null so the next resume opens a fresh camera.
      this.camera = null;
    }
    this.scanDelay = 10;
    this.scanning = false;
  }
  
  @Override
  public void onPreviewFrame(byte[] paramArrayOfByte, Camera paramCamera)
  {
    try
    {
      // decode only the central 80% of the preview frame
      Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
      // For a 1280x720 preview the crop is 1024x576, starting at (128, 72).
      int j = (int)(previewSize.width * 0.8F);
      int k = (int)(previewSize.height * 0.8F);
      int m = (int)(previewSize.width * 0.1F);
      int n = (int)(previewSize.height * 0.1F);
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(paramArrayOfByte, previewSize.width, previewSize.height, m, n, j, k, false);
      // Any exception from building or decoding is caught below, so a failed frame is skipped and
      // the next one is tried.
      if (this.scanning)
      {
        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        String barcode = new MultiFormatReader().decode(bitmap).getText();
        vibrateDevice();
        // Cleared before finishing so later frames do not decode and return again.
        this.scanning = false;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        intent.putExtras(bundle);
        setResult(1001, intent);
        finish();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    if (paramInt != 2)
    {
      super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
      return;
    }
    // 0 is PERMISSION_GRANTED. An empty result array is treated as a denial.
    if ((paramArrayOfInt.length != 0) && (paramArrayOfInt[0] == 0))
    {
      // Relaunches itself so the new instance opens the camera in onResume.
      startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
      finish();
      return;
    }
    boolean bool = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA");
    // When a rationale can still be shown, the screen simply closes.
    if (bool)
    {
      finish();
      return;
    }
    // Otherwise the user is offered the app's settings page.
    if ((this.permissionDialog != null) && (this.permissionDialog.isShowing())) {
      return;
    }
    this.permissionDialog = new AlertDialog.Builder(this).setTitle(R.string.no_permission_title).setMessage(R.string.no_permission_never).setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", BarcodeCaptureActivity.this.getPackageName(), null));
        BarcodeCaptureActivity.this.startActivity(intent);
      }
    }).setNegativeButton(R.string.permission_close, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        BarcodeCaptureActivity.this.finish();
      }
    }).create();
    // Every way of closing the dialog also closes this screen, including after opening settings.
    this.permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface paramAnonymousDialogInterface)
      {
        BarcodeCaptureActivity.this.finish();
      }
    });
    this.permissionDialog.show();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0)
    {
      openCamera();
      return;
    }
    requestCameraPermission();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Action 0 is ACTION_DOWN, so each touch restarts autofocus on devices that support it.
    if ((this.camera != null) && (paramMotionEvent.getAction() == 0) && (getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")))
    {
      this.camera.cancelAutoFocus();
      this.camera.autoFocus(null);
    }
    return super.onTouchEvent(paramMotionEvent);
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {}
  
  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    // Without a camera (its open failed) there is no preview; skip and back still work.
    if (this.camera == null) {
      return;
    }
    Point localPoint = new Point();
    getWindowManager().getDefaultDisplay().getSize(localPoint);
    this.camera.setDisplayOrientation(DisplayUtils.getDisplayOrientation(this));
    Camera.Parameters localParameters = this.camera.getParameters();
    List<Camera.Size> previewSizes = localParameters.getSupportedPreviewSizes();
    Camera.Size localSize = null;
    int i = 0;
    while (i < previewSizes.size())
    {
      localSize = previewSizes.get(i);
      // Matches a preview size against the point with width and height swapped, the point's y as
      // width and its x as height.
      if ((localSize.width == localPoint.y) && (localSize.height == localPoint.x)) {
        break;
      }
      localSize = null;
      i += 1;
    }
    // fall back to the first supported size
    if (localSize == null) {
      localSize = previewSizes.get(0);
    }
    localParameters.setPreviewSize(localSize.width, localSize.height);
    this.camera.setParameters(localParameters);
    try
    {
      this.camera.setPreviewDisplay(paramSurfaceHolder);
    }
    catch (IOException localIOException) {}
    this.camera.setPreviewCallback(this);
    this.camera.startPreview();
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {}
}
