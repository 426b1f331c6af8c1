/*
 * Shows a full-screen camera preview and decodes barcodes from preview frames with ZXing,
 * returning the first decoded text to the caller with result code 1001. On each resume, onResume
 * opens the camera if the camera permission is held and requests it otherwise. Once the surface
 * exists, surfaceCreated picks a preview size and starts sending frames to onPreviewFrame, and
 * onPause releases the camera. The scanning flag gates decoding so that only one result is
 * delivered. A skip button instead opens the member-registration web view for a result, and back,
 * or a 3001 result from that view, returns to login.
 */
package jp.co.norvania.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class BarcodeCaptureActivity
  extends Activity
  implements Camera.PreviewCallback, SurfaceHolder.Callback
{
  /**
   * Opened in openCamera and released and nulled in onPause, so every resume opens it again.
   */
  private Camera camera;
  private AlertDialog permissionDialog;
  private int scanDelay = 3;
  /**
   * True from openCamera until the first successful decode or the next pause. Frames that arrive
   * while it is false are not decoded.
   */
  private boolean scanning = false;
  private SurfaceView surfaceView;
  
  private void openCamera()
  {
    // Registers for surface events so that surfaceCreated configures the preview once the surface
    // exists. If Camera.open fails, camera stays null, and surfaceCreated and onTouchEvent check
    // for that.
    this.surfaceView.getHolder().addCallback(this);
    try
    {
      if (this.camera == null) {
        this.camera = Camera.open();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.scanDelay = 10;
    this.scanning = true;
  }
  
  private void requestCameraPermission()
  {
    String[] permissions = { Manifest.permission.CAMERA };
    // No new request is made while the settings dialog is on screen.
    if ((this.permissionDialog != null) && (this.permissionDialog.isShowing())) {
      return;
    }
    // Request code 2 is the one onRequestPermissionsResult handles.
    ActivityCompat.requestPermissions(this, permissions, 2);
  }
  
  private void returnToLogin()
  {
    LoginActivity.start(this);
    finish();
  }
  
  void vibrateDevice()
  {
    ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 3001 for request code 0 comes back from the registration web view started by the skip
    // button.
    if ((resultCode == 3001) && (requestCode == 0)) {
      returnToLogin();
    }
  }
  
  @Override
  public void onBackPressed()
  {
    returnToLogin();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_barcode);
    this.surfaceView = ((SurfaceView)findViewById(R.id.surfaceView));
    ((Button)findViewById(R.id.btn_skip)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent(BarcodeCaptureActivity.this, BaseMemberRegisterWebViewActivity.class);
        // The URL names the point_mig_1 page and carries the user id, fetched token, advertising
        // id, the "signup" value and two true flags.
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
      // Clearing the callback before stopping means no further frames reach onPreviewFrame, which
      // reads this.camera, after release.
      this.camera.setPreviewCallback(null);
      this.camera.stopPreview();
      this.camera.release();
      this.camera = null;
    }
    this.scanDelay = 10;
    this.scanning = false;
  }
  
  @Override
  public void onPreviewFrame(byte[] data, Camera camera)
  {
    try
    {
      // decode only the central 80% of the preview frame
      Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
      // For a 1280x720 preview, the crop is 1024x576 starting at left 128 and top 72.
      int cropWidth = (int)(previewSize.width * 0.8F);
      int cropHeight = (int)(previewSize.height * 0.8F);
      int left = (int)(previewSize.width * 0.1F);
      int top = (int)(previewSize.height * 0.1F);
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, left, top, cropWidth, cropHeight, false);
      if (this.scanning)
      {
        BinaryBitmap bitmap = new BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
        // decode throws when a frame holds no readable barcode. The catch below swallows that,
        // scanning stays true, and the next frame is tried.
        String barcode = new MultiFormatReader().decode(bitmap).getText();
        vibrateDevice();
        this.scanning = false;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        intent.putExtras(bundle);
        // LoginActivity handles result code 1001 and reads the "barcode" extra.
        setResult(1001, intent);
        finish();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // An empty result array is treated as a denial.
    if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
    {
      // After a grant this activity restarts with its own intent. FORWARD_RESULT hands the result
      // target to the new instance, so its barcode result still reaches the original caller.
      startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
      finish();
      return;
    }
    // True after a plain denial, and then the screen just closes.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
    {
      finish();
      return;
    }
    if ((this.permissionDialog != null) && (this.permissionDialog.isShowing())) {
      return;
    }
    // Reaching here means the system prompt will not be shown again, so the dialog offers the
    // app's settings page instead.
    this.permissionDialog = new AlertDialog.Builder(this).setTitle(R.string.no_permission_title).setMessage(R.string.no_permission_never).setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", BarcodeCaptureActivity.this.getPackageName(), null));
        BarcodeCaptureActivity.this.startActivity(intent);
      }
    }).setNegativeButton(R.string.permission_close, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        BarcodeCaptureActivity.this.finish();
      }
    }).create();
    // Any dismissal, including after the settings button opens settings, finishes this screen.
    this.permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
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
    // Checked on every resume, so returning from settings with the permission granted opens the
    // camera.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    {
      openCamera();
      return;
    }
    requestCameraPermission();
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Each touch restarts autofocus on devices that support it.
    if ((this.camera != null) && (event.getAction() == MotionEvent.ACTION_DOWN) && (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)))
    {
      this.camera.cancelAutoFocus();
      this.camera.autoFocus(null);
    }
    return super.onTouchEvent(event);
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
  
  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // Without a camera (its open failed) there is no preview; skip and back still work.
    if (this.camera == null) {
      return;
    }
    // Camera preview sizes are in landscape, so the screen size is compared swapped: a 1080x1920
    // portrait screen matches a 1920x1080 preview.
    Point point = new Point();
    getWindowManager().getDefaultDisplay().getSize(point);
    this.camera.setDisplayOrientation(DisplayUtils.getDisplayOrientation(this));
    Camera.Parameters parameters = this.camera.getParameters();
    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
    Camera.Size size = null;
    int i = 0;
    while (i < previewSizes.size())
    {
      size = previewSizes.get(i);
      if ((size.width == point.y) && (size.height == point.x)) {
        break;
      }
      size = null;
      i += 1;
    }
    // fall back to the first supported size
    if (size == null) {
      size = previewSizes.get(0);
    }
    parameters.setPreviewSize(size.width, size.height);
    this.camera.setParameters(parameters);
    try
    {
      this.camera.setPreviewDisplay(holder);
    }
    catch (IOException e) {}
    // From here each frame goes to onPreviewFrame until onPause clears the callback.
    this.camera.setPreviewCallback(this);
    this.camera.startPreview();
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {}
}
