/*
 * Captures one photo with the legacy Camera API, lets the user check or retake it, and sends it
 * through UploadDialogFragment. onResume checks the camera permission and either opens the camera
 * or asks for it. openCamera configures sizes and exposure and attaches a fresh SurfaceView;
 * onPause releases the camera and removes that view, so each resume rebuilds both. The mode field
 * records whether the live preview or the captured image is showing, and it is restored when the
 * camera reopens. A capture is saved to a private file, rotated and rewritten, then sent; the
 * server response decides whether to offer another shot, a retry or an end with a status extra.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.norvania.app.R;
import jp.co.norvania.app.fragment.ConfirmDialogFragment;
import jp.co.norvania.app.fragment.MessageDialogFragment;
import jp.co.norvania.app.fragment.UploadDialogFragment;
import jp.co.norvania.app.util.DisplayUtils;

public class PrescriptionActivity extends Activity
{
	/**
	 * Set by openCamera, then released and nulled in onPause and onDestroy.
	 */
	private Camera camera;
	Context context;
	Handler handler;
	
	LinearLayout guideLayout;
	Button retakeButton;
	Button sendButton;
	ImageButton shutterButton;
	ImageView previewImageView;
	Button flashButton;
	/**
	 * App-private file holding the captured JPEG; pictureCallback writes it and sendImage passes
	 * its name to the upload dialog.
	 */
	String imageFileName = "photo.jpg";
	AlertDialog pintDialog, prepareDialog;
	ConfirmDialogFragment retryFragment;
	MessageDialogFragment alertFragment;
	UploadDialogFragment progressFragment;
	Bitmap capturedBitmap;
	boolean isSending = false;
	Intent resultIntent = null;
	Bundle resultBundle = null;
	String registryKey;

	/**
	 * mode holds previewMode or capturedMode and is changed only by showPreview and
	 * showCapturedImage; successCount counts uploads answered with OK.
	 */
	int mode = previewMode, errorCount, successCount;
	/**
	 * Values for mode: 0 while the live preview shows, 1 while a captured image is displayed.
	 */
	static int previewMode = 0, capturedMode = 1, targetWidth = 1080, targetHeight = 2160;

	/**
	 * Kept so that neither a new request nor a second dialog is started while this one is on
	 * screen.
	 */
	private AlertDialog permissionDialog;

	private void requestCameraPermission() {
		final String[] permissions = new String[]{ Manifest.permission.CAMERA };
		if (permissionDialog == null || !permissionDialog.isShowing()) {
			// Request code 2 is the one onRequestPermissionsResult matches.
			ActivityCompat.requestPermissions(this, permissions, 2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes go to the default handling.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// Granted: the activity starts again with FLAG_ACTIVITY_FORWARD_RESULT, so the new
		// instance returns its result to the original caller, and this instance finishes.
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Restart activity
			startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			finish();
		} else {
			// Denied, but the system would still show a rationale because the user has not chosen
			// never to ask again: the screen simply closes.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				finish();
			} else {
				// Denied permanently: the dialog offers the app settings page. Any dismissal
				// finishes the activity, including the one that follows the settings button,
				// because the button press also dismisses the dialog.
				if (permissionDialog == null || !permissionDialog.isShowing()) {
					permissionDialog = new AlertDialog.Builder(this)
							.setTitle(R.string.no_permission_title)
							.setMessage(R.string.no_permission_never)
							.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									// Opens the system details page for this package, where the
									// camera permission can be granted by hand.
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.fromParts("package", getPackageName(), null));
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
					permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					permissionDialog.show();
				}
			}
		}
	}

	/**
	 * Opens and configures the camera only when none is held, and on every call adds a new
	 * SurfaceView whose callback binds the preview. Any exception, including a failure in
	 * Camera.open, shows the camera error dialog instead.
	 */
	private void openCamera(){
		try {
			if (camera == null) {
				camera = Camera.open();
				// DisplayUtils supplies the rotation, so the preview matches the screen
				// orientation.
				camera.setDisplayOrientation(DisplayUtils.getCameraOrientation(this));
				Point point = new Point();
				Display display = getWindowManager().getDefaultDisplay();
				// Physical screen size in pixels, used to look for a matching preview size. Below
				// Android 3.2 neither branch runs and point stays at 0,0.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){ //Android4.2以降
					display.getRealSize(point);
				}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){ //Android3.2以降
					try{
						DisplayMetrics metrics = new DisplayMetrics();
						display.getMetrics(metrics);
						point.set(metrics.widthPixels, metrics.heightPixels);
					}catch(Exception e){
						display.getSize(point);
					}
				}
				// プレビューサイズ設定
				Camera.Parameters parameters = camera.getParameters();

				// Camera sizes are landscape, so a size matches when its width equals the screen
				// height and its height equals the screen width. For example, a 1080x2340 screen
				// matches a 2340x1080 preview size. With no match, the first listed size is used.
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				Camera.Size previewSize = null;
				for (int i = 0; i < sizes.size(); i++) {
					Camera.Size sz = sizes.get(i);
					if (sz.width == point.y && sz.height == point.x) {
						previewSize = sz;
						break;
					}
				}
				if (previewSize == null) {
					previewSize = sizes.get(0);
				}
				parameters.setPreviewSize(previewSize.width, previewSize.height);

				// 静止画サイズ設定
				sizes = parameters.getSupportedPictureSizes();
				// A size replaces the current pick only if it is at least as large in both
				// dimensions. With 4000x3000, 4000x2250 and 3264x2448 listed in that order,
				// 4000x3000 is kept, because each later size is smaller in some dimension.
				Camera.Size pictureSize = null;
				for(int i  = 0; i < sizes.size(); i++){
					Camera.Size sz = sizes.get(i);
					if(pictureSize == null){
						pictureSize =sz;
					}else{
						if(sz.width >= pictureSize.width && sz.height >= pictureSize.height){
							pictureSize = sz;
						}
					}
				}
				// 静止画サイズ設定
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				// Exposure compensation is set to the maximum step, capped at 3. A maximum of 12
				// gives 3 and a maximum of 2 gives 2. A maximum of 0 means the camera does not
				// support compensation, so the setting is left alone.
				int maxEv = parameters.getMaxExposureCompensation();
				parameters.getMinExposureCompensation();
				if(maxEv != 0){
					if(3 > maxEv){
						parameters.setExposureCompensation(maxEv);
					}else{
						parameters.setExposureCompensation(3);
					}
				}
				camera.setParameters(parameters);

				// 状態によって呼び分け
				if (mode == previewMode) {
					showPreview();
				} else {
					showCapturedImage();
				}
			}
			// レイアウトにSurfaceViewを追加
			FrameLayout frameLayout = findViewById(R.id.frameLayout1);
			// onPause clears this layout, so the surface is rebuilt on each resume.
			SurfaceView surfaceView = new SurfaceView(this);
			frameLayout.addView(surfaceView);
			// Callbackを設定
			surfaceView.getHolder().addCallback(surfaceCallback);
		} catch (Exception e) {
			// カメラ利用不可メッセージ
			showCameraError();
		}
	}

	/** カメラを利用できないときのエラーメッセージ **/
	void showCameraError(){
		FragmentManager fm = getFragmentManager();
		// Cannot be cancelled; confirming it still reports RESULT_OK with status ok to the caller.
		alertFragment = new MessageDialogFragment();
		alertFragment.setTitle(getResources().getString(R.string.camera_err_title));
		alertFragment.setMessage(getResources().getString(R.string.camera_err_msg));
		alertFragment.setCancelable(false);
		alertFragment.show(fm, "alert1");
		MessageDialogFragment.MessageDialogListener alertListener = new MessageDialogFragment.MessageDialogListener() {
			@Override
			public void onConfirm() {
				alertFragment.dismiss();
				resultIntent = new Intent();
				resultBundle = new Bundle();
				resultBundle.putString("status", "ok");
				resultIntent.putExtras(resultBundle);
				setResult(RESULT_OK, resultIntent);
				finish(); 
			}
		};
		alertFragment.setListener(alertListener);	
	}
	
	/**
	 * Also re-enables the shutter that its click handler disabled. startPreview is skipped while
	 * no camera is held.
	 */
	void showPreview() {
		if(camera != null)
			camera.startPreview();
		guideLayout.setVisibility(View.VISIBLE);
		shutterButton.setVisibility(View.VISIBLE);
		retakeButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		shutterButton.setEnabled(true);
		previewImageView.setVisibility(View.GONE);
		mode = previewMode;
	}

	/**
	 * The shutter stays hidden and disabled until showPreview runs again.
	 */
	void showCapturedImage() {
		if(camera != null)
			camera.stopPreview();
		guideLayout.setVisibility(View.INVISIBLE);
		shutterButton.setVisibility(View.GONE);
		retakeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		previewImageView.setVisibility(View.VISIBLE);
		mode = capturedMode;
	}

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		/** シャッター音用コールバック */
		@Override
		public void onShutter() {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

	/**
	 * Frees the previous bitmap, switches to captured mode and writes the raw JPEG bytes. It then
	 * posts the decode, rotate and rewrite to the handler, so that work runs on the main thread
	 * after this callback returns.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		/** 静止画JPEG用コールバック */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The old bitmap is recycled and the view cleared here; a new bitmap is assigned
				// only inside the posted task.
				if (capturedBitmap != null) {
					capturedBitmap.recycle();
					previewImageView.setImageDrawable(null);
				}
				showCapturedImage();
				// MODE_PRIVATE overwrites the file left by any earlier capture.
				try (FileOutputStream fos = openFileOutput(imageFileName, Context.MODE_PRIVATE)) {
					fos.write(data);
				}
				
				handler.post(new Runnable() {					
					@Override
					public void run() {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 2 halves both width and height, keeping a quarter
							// of the pixels; a 4000x3000 picture decodes to 2000x1500.
							options.inSampleSize = 2;
							options.inPurgeable = true;
							FileInputStream fis = openFileInput(imageFileName);
							capturedBitmap = BitmapFactory.decodeStream(fis, null, options);
							fis.close();
							
							Matrix mat = new Matrix();
							// Rotates by the same angle as the preview so the sensor image appears
							// upright.
							mat.postRotate(DisplayUtils.getCameraOrientation(PrescriptionActivity.this));

							capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0,0, capturedBitmap.getWidth(),
									capturedBitmap.getHeight(), mat, true);
							
							// The rotated image, as JPEG at quality 80, replaces the raw capture
							// in the same file, and that file is what sendImage sends.
							FileOutputStream out = openFileOutput(imageFileName, Context.MODE_PRIVATE);
							capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
							out.close();

							previewImageView.setImageBitmap(capturedBitmap);
							previewImageView.setOnTouchListener(new ImageZoomTouchListener(PrescriptionActivity.this, previewImageView));
							// Turns the torch off after the capture if the camera is still held.
							if (PrescriptionActivity.this.camera != null) {
								Camera.Parameters params = PrescriptionActivity.this.camera.getParameters();
								params.setFlashMode(Parameters.FLASH_MODE_OFF);
								PrescriptionActivity.this.camera.setParameters(params);
							}
						} catch (Exception e) {}
					}
				});
			} catch (IOException e) {
				e.getMessage();
				// Nothing was saved to send: back to the preview, as the retake button does.
				showPreview();
			}
			// Shown after every capture, whether or not saving succeeded.
			showPintDialog();
		}
	};

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		/** SurfaceHolder用コールバック */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// SurfaceViewの作成時にカメラにプレビューさせる
			try {
				// Binds the held camera to the new surface; the preview itself is started by
				// showPreview.
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				// プレビュー開始失敗
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// SurfaceViewの廃棄時は特に指定しない
		}
	};

/** 
 *
 * シャッターを押したときのメッセージ 
 * 
 **/

	void showPintDialog() {
	    // builderを生成
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // ビューオブジェクトを読み込む
	    LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.dialog_pint, (ViewGroup)findViewById(R.id.ll_root));

	    Button button = (Button)view.findViewById(R.id.bt_ok);
	    button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each capture builds a new dialog in showPintDialog, so this one is dismissed.
				pintDialog.dismiss();
			}
		});
	    
	    // ビューオブジェクトを設置
	    builder.setView(view);

	    // ダイアログを生成
	    pintDialog = builder.create();
	    // Cannot be cancelled, so only the OK button in its layout closes it; each call replaces
	    // pintDialog with a new dialog.
	    pintDialog.setCancelable(false);
	    // ダイアログを表示
	    pintDialog.show();
	}

/** 
 *
 * 画面遷移後のメッセージ 
 * 
 **/

	void showPrepareDialog() {
	    // builderを生成
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // ビューオブジェクトを読み込む
	    LayoutInflater inflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.dialog_prepare, (ViewGroup)findViewById(R.id.ll_root));

	    Button button = (Button)view.findViewById(R.id.bt_ok);
	    button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDialog.dismiss();
			}
		});
	    
	    // ビューオブジェクトを設置
	    builder.setView(view);

	    // ダイアログを生成
	    prepareDialog = builder.create();
	    // Shown from onCreate. It cannot be cancelled and closes only through its OK button.
	    prepareDialog.setCancelable(false);
	    // ダイアログを表示
	    prepareDialog.show();
	}
	
/** 
 *
 * サーバに画像をアップロードするメッセージ＆処理
 * 
 **/

	void sendImage() {
		// アップロード準備(進捗ダイアログ)
		progressFragment = new UploadDialogFragment();
		// The upload dialog receives the endpoint name, a fixed code, the registry key from the
		// launching intent and the image file name. Its callback delivers the server's response
		// text.
		Bundle args = new Bundle();
		args.putString("title", getResources().getString(R.string.postscrption_title));
		args.putString("message", getResources().getString(R.string.postscrption_msg));
		args.putString("url", "SaveImageFile");
		args.putString("code", "mkpj1");
		args.putString("registrykey", registryKey);
		args.putString("imagefile", imageFileName);
		progressFragment.setArguments(args);
		progressFragment.show(getFragmentManager(), "progress");
		// アップロード完了の処理
		progressFragment.setCallback(new UploadDialogFragment.UploadCallback() {
			@Override
			public void onUploadResult(String response) {
				FragmentManager fm;
				ConfirmDialogFragment.ConfirmListener confirmListener;
				MessageDialogFragment.MessageDialogListener alertListener;
				// The progress dialog is closed before the response is interpreted.
				progressFragment.getDialog().dismiss();
				isSending = false;
				// OK counts a success. RETRY offers to send again. Any other text shows a server
				// error and finishes with status finish.
				if (response.equals("OK") ) {
					successCount ++;
					// successCount is incremented before this check, so the third OK gives 3 and
					// shows the closing message. The first and second OK ask whether to take
					// another photo.
					if(successCount > 2){
						fm = getFragmentManager();
						alertFragment = new MessageDialogFragment();
						alertFragment.setTitle(getResources().getString(R.string.send_finish_title));
						alertFragment.setMessage(getResources().getString(R.string.send_finish_msg));
						alertFragment.setCancelable(false);
						alertFragment.show(fm, "alert1");
						alertListener = new MessageDialogFragment.MessageDialogListener() {							
							@Override
							public void onConfirm() {
								resultIntent = new Intent();
								resultBundle = new Bundle();
								resultBundle.putString("status", "ok");
								resultIntent.putExtras(resultBundle);
								setResult(RESULT_OK, resultIntent);
								finish();
							}
						};
						alertFragment.setListener(alertListener);
					}else{
						// RESULT_OK with status ok is set before the prompt, so the caller
						// receives that result even if the activity is closed some other way.
						resultIntent = new Intent();
						resultBundle = new Bundle();
						resultBundle.putString("status", "ok");
						resultIntent.putExtras(resultBundle);
						setResult(RESULT_OK, resultIntent);
						if(isSending)
							return;
						isSending = true;
						fm = getFragmentManager();
						retryFragment = new ConfirmDialogFragment();
						retryFragment.setTitle(getResources().getString(R.string.postscrption_capture_title));
						retryFragment.setMessage(getResources().getString(R.string.postscrption_capture_msg));
						confirmListener = new ConfirmDialogFragment.ConfirmListener() {
							@Override
							public void onConfirm() {
								// Going on returns to the live preview; the next capture
								// overwrites the file that was already sent.
								showPreview();
							}
							@Override
							public void onCancel() {
								resultBundle = new Bundle();
								resultBundle.putString("status", "ok");
								resultIntent.putExtras(resultBundle);
								setResult(RESULT_OK, resultIntent);
								finish();
							}
						};
						retryFragment.setListener(confirmListener);	
						retryFragment.setCancelable(false);
						retryFragment.show(fm, "alert1");
					}
				} else if (response.equals("RETRY")) {
					fm = getFragmentManager();
					retryFragment = new ConfirmDialogFragment();
					retryFragment.setTitle(getResources().getString(R.string.postscrption_send_ng_title));
					retryFragment.setMessage(getResources().getString(R.string.postscrption_send_ng));
					confirmListener = new ConfirmDialogFragment.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Builds a new upload dialog for the same file.
							sendImage();
						}
						@Override
						public void onCancel() {
							// Cancelling a retry reports RESULT_CANCELED with no extras.
							setResult(RESULT_CANCELED);
							finish(); 
						}
					};
					retryFragment.setListener(confirmListener);	
					retryFragment.setCancelable(false);
					retryFragment.show(fm, "alert1");
				} else {
					fm = getFragmentManager();
					alertFragment = new MessageDialogFragment();
					alertFragment.setTitle(getResources().getString(R.string.sever_err_title));
					alertFragment.setMessage(getResources().getString(R.string.sever_err_msg));
					alertFragment.setCancelable(false);
					alertFragment.show(fm, "OK");
					alertListener = new MessageDialogFragment.MessageDialogListener() {							
						@Override
						public void onConfirm() {
							resultIntent = new Intent();
							resultBundle = new Bundle();
							resultBundle.putString("status", "finish");
							resultIntent.putExtras(resultBundle);
							setResult(RESULT_OK, resultIntent);
							finish(); 
						}
					};
					alertFragment.setListener(alertListener);	
				}
			}
		});		
	}
	

/** 
 *
 * 画面フロー制御ここから... 
 * 
 **/

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		
		context = this;
		// The window feature must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Sent with every upload from sendImage.
		registryKey = getIntent().getStringExtra("registrykey");
		setContentView(R.layout.prescription);

		guideLayout = (LinearLayout)findViewById(R.id.ll_guide);
		retakeButton = (Button)findViewById(R.id.bt_left);
		sendButton = (Button)findViewById(R.id.bt_right);
		shutterButton = (ImageButton)findViewById(R.id.bt_center);
		previewImageView = (ImageView)findViewById(R.id.imageView1);
		flashButton = (Button)findViewById(R.id.bt_led);
		
		// Sets the initial controls before any camera exists; openCamera calls showPreview again
		// once the camera is configured.
		showPreview();
	
		// シャッター
		shutterButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabling the shutter stops a second takePicture while one capture is in
				// progress.
				if(shutterButton.isEnabled()){
					shutterButton.setEnabled(false);
					camera.takePicture(shutterCallback, null, pictureCallback);
				}
			}
		});
		
		// リトライ
		retakeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPreview();
			}
		});
		
		// 送信
		sendButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});
		
		// LED
		flashButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
					if(camera != null){
						Camera.Parameters params = camera.getParameters();
						String flashMode = params.getFlashMode();
						// Each tap switches between torch and off.
						params.setFlashMode(flashMode.equals(Parameters.FLASH_MODE_OFF)? Parameters.FLASH_MODE_TORCH:Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);
					}
				}
			}
		});
		
		// Devices without a flash do not get the torch button.
		if(!context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			flashButton.setVisibility(View.GONE);
		}
		
		// オートフォーカス
		guideLayout.setSoundEffectsEnabled(false);
		// Tapping the guide area cancels any running autofocus and starts a new one without a
		// callback; the view's own click sound is turned off above.
		guideLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
					if(camera != null){
						camera.cancelAutoFocus();
						camera.autoFocus(null);
					}
				}
			}
		});
		
		showPrepareDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// プレビューを停止
		if (camera != null) {
			camera.stopPreview();
			// カメラを解放
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// プレビューを停止
		if (camera != null) {
			camera.stopPreview();
			// カメラを解放
			camera.release();
			camera = null;
		}
		// レイアウトからSurfaceViewを削除
		FrameLayout frameLayout = findViewById(R.id.frameLayout1);
		frameLayout.removeAllViews();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Camera取得
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			requestCameraPermission();
		}
	}
}
