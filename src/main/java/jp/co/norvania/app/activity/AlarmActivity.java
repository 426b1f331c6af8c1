/*
 * Rings the default alarm sound in a loop and vibrates while a dialog asks the user to respond,
 * with the window shown over the lock screen. A positive answer sets the responded flag and opens
 * the splash screen with a web-view URI. Dismissing the dialog, or the ten-second timeout, posts
 * the alarm notification instead when no answer was given. Every creation also schedules the next
 * alarm. The responded flag is reset on each resume and read by both the timeout and dismissal
 * paths, and stopAlarm releases the player and the vibrator.
 */
package jp.co.norvania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import jp.co.norvania.app.R;
import jp.co.norvania.app.SplashScreen;
import jp.co.norvania.app.fragment.AlarmDialogFragment;
import jp.co.norvania.app.util.AlarmHelper;

public class AlarmActivity
  extends FragmentActivity
  implements AlarmDialogFragment.AlarmDialogListener
{
  /**
   * Created and started in onCreate, and set back to null by stopAlarm after release.
   */
  private MediaPlayer player;
  /**
   * Set only by onPositiveClick and cleared on each resume, so only an answer given since the last
   * resume suppresses the notification.
   */
  private boolean responded = false;
  private Vibrator vibrator;
  
  /**
   * Either field may be null if setup failed before it was created; the player is null again
   * once released, as the dialog's dismissal may come again when the screen is destroyed.
   */
  private void stopAlarm()
  {
    if (this.player != null)
    {
      this.player.stop();
      this.player.release();
      this.player = null;
    }
    if (this.vibrator != null) {
      this.vibrator.cancel();
    }
  }
  
  @Override
  public void onAttachedToWindow()
  {
    // show over the lock screen, turn the screen on and dismiss the keyguard
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_alarm);
    // The dialog reports back through the AlarmDialogListener methods below. Its fragment tag is
    // the dialog's class name.
    AlarmDialogFragment.newInstance().show(getSupportFragmentManager(), AlarmDialogFragment.class.getName());
    // close the alarm after ten seconds
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // The runnable can still fire after the activity has finished through another path, and
        // the isFinishing checks keep it from notifying or finishing a second time.
        if ((!AlarmActivity.this.responded) && (!AlarmActivity.this.isFinishing())) {
          AlarmHelper.showAlarmNotification(AlarmActivity.this.getApplicationContext());
        }
        if (!AlarmActivity.this.isFinishing()) {
          AlarmActivity.this.finish();
        }
      }
    }, 10000L);
    try
    {
      Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
      this.player = new MediaPlayer();
      this.player.setDataSource(this, ringtoneUri);
      this.player.setAudioStreamType(AudioManager.STREAM_ALARM);
      this.player.setLooping(true);
      // prepare() is synchronous, so start() may follow at once. An IOException from setDataSource
      // or prepare skips the vibrator setup, which leaves vibrator null for stopAlarm.
      this.player.prepare();
      this.player.start();
      this.vibrator = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
      // Pattern {1000, 1000} waits one second, then vibrates one second. Repeat index 0 loops the
      // whole pattern until cancel() is called.
      long[] pattern = new long[2];
      pattern[0] = 1000L;
      pattern[1] = 1000L;
      this.vibrator.vibrate(pattern, 0);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Runs even when sound setup failed, so the next alarm is still scheduled.
    AlarmHelper.scheduleAlarm(this);
  }
  
  @Override
  public void onDismissed()
  {
    if (!this.responded) {
      AlarmHelper.showAlarmNotification(getApplicationContext());
    }
    // Stops sound and vibration before finishing, so neither outlives the screen.
    stopAlarm();
    finish();
  }
  
  @Override
  public void onNegativeClick() {}
  
  @Override
  public void onPause()
  {
    super.onPause();
    finish();
  }
  
  @Override
  public void onPositiveClick()
  {
    this.responded = true;
    Uri uri = AlarmHelper.buildWebViewUri(this);
    Intent intent = new Intent(this, SplashScreen.class);
    intent.setData(uri);
    // NEW_TASK with CLEAR_TASK replaces the whole current task with the splash screen.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    this.responded = false;
  }
}
