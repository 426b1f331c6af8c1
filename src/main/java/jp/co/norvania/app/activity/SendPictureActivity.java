/*
 * Lets the user pick a picture with ACTION_GET_CONTENT, checks its size, shows it and uploads it
 * through UploadDialogFragment under the registrykey from the launching intent. onCreate opens the
 * picker at once. onActivityResult decodes the pick at half resolution, rejects pictures that are
 * too small or too long, writes a JPEG to a private file and keeps currentImageUri as the pick to
 * send. The right button uploads unless that URI is in sentList. The upload callback records
 * successes and, going by sentCount, offers another pick or finishes with a status extra. Back
 * reopens the picker, and cancelling the picker ends the activity.
 */
package jp.co.norvania.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.norvania.app.R;
import jp.co.norvania.app.fragment.ConfirmDialogFragment;
import jp.co.norvania.app.fragment.MessageDialogFragment;
import jp.co.norvania.app.fragment.UploadDialogFragment;

// Picks a picture from the gallery and uploads it.
public class SendPictureActivity extends Activity {

	/**
	 * Max width or height in pixels.
	 */
	static int maxImageSize = 3840;

	/**
	 * Ideal image size in pixels.
	 */
	static int targetImageSize = 2160;

	/**
	 * Minimum image size in pixels.
	 */
	static int minImageSize = 1080;

	Context context;
	Button rightButton;
	Button leftButton;
	ImageView imageView;
	Bitmap bitmap;
	MessageDialogFragment messageFragment;
	ConfirmDialogFragment choiceFragment;
	UploadDialogFragment progressFragment;
	/**
	 * Taken from the launching intent and passed on with every upload.
	 */
	String registrykey = null;
	/**
	 * Name of the private JPEG handed to the upload dialog; set once a pick passes the minimum
	 * size check.
	 */
	String imagefile = null;
	boolean choiceshown = false;
	Intent resultIntent = null;
	Bundle resultBundle = null;
	/**
	 * URIs whose upload returned "OK"; picking or sending one of them again shows the retry
	 * dialog.
	 */
	ArrayList<String> sentList = new ArrayList<String>();
	String currentImageUri = null;
	/**
	 * Count of successful uploads; the first two offer another pick, the third ends with a
	 * message.
	 */
	int sentCount = 0;


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Back is acted on at key release and reopens the picker instead of leaving; returning
	    // true consumes it.
	    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	pickImage();
	    	return true;
	    }
	    return super.dispatchKeyEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if(Activity.RESULT_OK == resultCode) {

			// Request code 0 is the one pickImage uses.
			if(requestCode == 0) {
				try {
					// Check sent images list.
					currentImageUri = intent.getData().toString();
			    	// Rejects a URI that has already been uploaded before anything is decoded.
			    	for(int i = 0; i < sentList.size(); i++) {
			    		if(sentList.get(i).equals(currentImageUri)) {
							showRetryDialog();
			    			return;
			    		}
					}

					// Recycle image bitmap.
					if(bitmap != null) {
						// Frees the previous pick's pixels before the next one is decoded.
						bitmap.recycle();
						imageView.setImageDrawable(null);
						bitmap = null;
					}

					// Open image file.
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Halves each side when decoding, so a 4000x3000 photo arrives as 2000x1500;
					// shortSide * 2 below therefore approximates the source's short side.
					options.inSampleSize = 2;
					options.inPurgeable = true;

					InputStream input = getContentResolver().openInputStream(intent.getData());
					bitmap = BitmapFactory.decodeStream(input, null, options);
					input.close();

					// Resize image.
					if(bitmap != null) {
						int height = bitmap.getHeight();
						int width = bitmap.getWidth();
						int shortSide;
						int targetSide;
						float ratio;
						if(height > width) {
							shortSide = width;
						}
						else {
							shortSide = height;
						}
						String side = null;
						// "w" marks a portrait picture, whose width is the short side and is the
						// side scaled to targetImageSize.
						if(height > width) {
							side = "w";
						}
						else {
							side = "h";
						}
						ratio = (float) targetImageSize / shortSide;
						// A source short side under minImageSize (decoded side under 540) is
						// refused before any file is written.
						if(shortSide * 2 < minImageSize) {
							showSizeErrorDialog();
							imageView.setImageDrawable(null);
							return;
						}
						FileOutputStream fos = null;
						imagefile = "photo.jpg";
						// Overwrites the same private file on each pick. The JPEG is compressed
						// from the decoded bitmap before any scaling below, so the scaled copy
						// only feeds the preview.
						fos = openFileOutput(imagefile, Context.MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						// A decoded 1000x1500 picture gives 2000 ≤ 2160 and is shown unscaled.
						if(shortSide * 2 <= targetImageSize) {
							fos.close();
							imageView.setImageBitmap(bitmap);
						}
						else {
							if(side.equals("w")) {
								// For a decoded 1200x1800 portrait, ratio is 2160 / 1200 = 1.8 and
								// targetSide 3240 ≤ 3840, so it becomes 2160x3240; a 1200x2700 one
								// gives 4860 and shows the size error.
								targetSide = (int)(height * ratio);
								if(targetSide <= maxImageSize) {
									bitmap = Bitmap.createScaledBitmap(bitmap, targetImageSize, targetSide, true);
									fos.close();
									imageView.setImageBitmap(bitmap);
								}
								else {
									fos.close();
									showSizeErrorDialog();
									imageView.setImageDrawable(null);
								}
							}
							else {
								targetSide = (int)(width * ratio);
								if(targetSide <= maxImageSize) {
									bitmap = Bitmap.createScaledBitmap(bitmap, targetSide, targetImageSize, true);
									fos.close();
									imageView.setImageBitmap(bitmap);
								}
								else {
									fos.close();
									showSizeErrorDialog();
									imageView.setImageDrawable(null);
								}
							}
						}
					}
					else {
						// Nothing could be decoded (not a picture), so there is nothing new to send.
						currentImageUri = null;
					}
				}
				catch (Exception e) {
					// Any failure, such as an unreadable stream or a failed file write, is
					// logged, and the pick is forgotten so the send button has nothing to send.
					e.printStackTrace();
					currentImageUri = null;
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			// Closing the picker without a pick ends the activity.
			finish();
		}
	}

	/**
	 * Request code 0 routes the result into the decoding branch of onActivityResult.
	 */
	void pickImage() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, 0);
	}

	void showRetryDialog() {
		FragmentManager fm = getFragmentManager();
		messageFragment = new MessageDialogFragment();
		messageFragment.setTitle(getResources().getString(R.string.postscrption_retry_title));
		messageFragment.setMessage(getResources().getString(R.string.postscrption_retry));
		messageFragment.setCancelable(false);
		messageFragment.show(fm, "alert1");
		messageFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
			@Override
			public void onConfirm() {
				pickImage();
			}
		});
	}

	/**
	 * Built on context, which onCreate sets; the message is formatted with minImageSize, and OK
	 * reopens the picker.
	 */
	void showSizeErrorDialog() {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Resources r = getResources();
		dialog = builder.setCancelable(false)
				.setTitle(r.getString(R.string.send_size_err_title))
				.setMessage(r.getString(R.string.send_size_err_msg, minImageSize))
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								pickImage();
							}
						})
				.create();

		dialog.show();
	}

	/**
	 * Sends registrykey and imagefile to UploadDialogFragment, which reports a result string to
	 * the callback set after it is shown.
	 */
	void uploadImage() {
		progressFragment = new UploadDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", getResources().getString(R.string.postscrption_title));
		args.putString("message", getResources().getString(R.string.postscrption_msg));
		args.putString("url", "SaveImageFile");
		args.putString("code", "mkpj1");
		args.putString("registrykey", registrykey);
		args.putString("imagefile", imagefile);
		progressFragment.setArguments(args);
		progressFragment.show(getFragmentManager(), "progress");
		progressFragment.setCallback(new UploadDialogFragment.UploadCallback() {
			@Override
			public void onUploadResult(String result) {
				progressFragment.getDialog().dismiss();
				choiceshown = false;
				// For the first two successes, RESULT_OK with status "ok" is set at once, so it
				// stands however the activity later ends; the dialog then lets the user pick
				// another picture or finish.
				if(result.equals("OK")) {
					sentList.add(currentImageUri);
					sentCount++;
					if(sentCount <= 2) {
						resultIntent = new Intent();
						resultBundle = new Bundle();
						resultBundle.putString("status", "ok");
						resultIntent.putExtras(resultBundle);
						setResult(RESULT_OK, resultIntent);
						if(choiceshown) {
							return;
						}
						choiceshown = true;
						FragmentManager fm = getFragmentManager();
						choiceFragment = new ConfirmDialogFragment();
						choiceFragment.setTitle(getResources().getString(R.string.postscrption_select_title));
						choiceFragment.setMessage(getResources().getString(R.string.postscrption_select_msg));
						choiceFragment.setListener(new ConfirmDialogFragment.ConfirmListener() {
							@Override
							public void onConfirm() {
								pickImage();
							}
							@Override
							public void onCancel() {
								resultBundle = new Bundle();
								resultBundle.putString("status", "ok");
								resultIntent.putExtras(resultBundle);
								setResult(RESULT_OK, resultIntent);
								finish();
							}
						});
						choiceFragment.setCancelable(false);
						choiceFragment.show(fm, "alert1");
					}
					else {
						FragmentManager fm = getFragmentManager();
						messageFragment = new MessageDialogFragment();
						messageFragment.setTitle(getResources().getString(R.string.postscrption_send_ok_title));
						messageFragment.setMessage(getResources().getString(R.string.postscrption_send_ok));
						messageFragment.setCancelable(false);
						messageFragment.show(fm, "alert1");
						messageFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
							@Override
							public void onConfirm() {
								resultIntent = new Intent();
								resultBundle = new Bundle();
								resultBundle.putString("status", "ok");
								resultIntent.putExtras(resultBundle);
								setResult(RESULT_OK, resultIntent);
								finish();
							}
						});
					}
				}
				else if(result.equals("RETRY")) {
					FragmentManager fm = getFragmentManager();
					choiceFragment = new ConfirmDialogFragment();
					choiceFragment.setTitle(getResources().getString(R.string.postscrption_send_ng_title));
					choiceFragment.setMessage(getResources().getString(R.string.postscrption_send_ng));
					choiceFragment.setListener(new ConfirmDialogFragment.ConfirmListener() {
						@Override
						public void onConfirm() {
							uploadImage();
						}
						@Override
						public void onCancel() {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
					choiceFragment.setCancelable(false);
					choiceFragment.show(fm, "alert1");
				}
				else {
					FragmentManager fm = getFragmentManager();
					messageFragment = new MessageDialogFragment();
					messageFragment.setTitle(getResources().getString(R.string.sever_err_title));
					messageFragment.setMessage(getResources().getString(R.string.sever_err_msg));
					messageFragment.setCancelable(false);
					messageFragment.show(fm, "OK");
					messageFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
						@Override
						public void onConfirm() {
							resultIntent = new Intent();
							resultBundle = new Bundle();
							resultBundle.putString("status", "finish");
							resultIntent.putExtras(resultBundle);
							setResult(RESULT_OK, resultIntent);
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
		context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		registrykey = getIntent().getStringExtra("registrykey");

		setContentView(R.layout.picture);

		//Set layout components.
		imageView = (ImageView)findViewById(R.id.img1);
		leftButton = (Button)findViewById(R.id.bt_left);
		rightButton = (Button)findViewById(R.id.bt_right);

		// Set onClick handlers.
		leftButton.setOnClickListener(new View.OnClickListener() {
        	@Override
           	public void onClick(View v) {
        		pickImage();
        	}
        });

		rightButton.setOnClickListener(new View.OnClickListener() {
        	@Override
           	public void onClick(View v) {
        		// Null before any pick, or after a pick that could not be decoded or read.
        		if(currentImageUri == null) return;

        		// Check sent images list.
		    	for(int i = 0; i < sentList.size(); i++) {
		    		if(sentList.get(i).equals(currentImageUri)) {
						showRetryDialog();
		    			return;
		    		}
				}

        		uploadImage();
        	}
        });

		// Pick image at the first.
		pickImage();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
