/*
 * Sign-up entry screen offering four actions: scan a barcode, register as new, change model, or
 * skip to the top screen, each tap also sending an analytics event. Scan starts
 * BarcodeCaptureActivity for a result. onActivityResult turns a 1001 result into the registration
 * web view with "9881" prefixed to the barcode, and sends a 2001 result for request 0 or 3 to the
 * top screen. Views are looked up through a small id cache, and setting up the listeners clears
 * the app's first-start flag. The Companion launches this screen with NEW_TASK and CLEAR_TOP.
 */
package jp.co.norvania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import jp.co.norvania.app.R;
import jp.co.norvania.app.ActivityLauncherKt;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AnalyticsTracker;

public final class LoginActivity
  extends AppCompatActivity
{
  /**
   * Static launcher, and start() delegates to it.
   */
  public static final Companion companion = new Companion();
  /**
   * Maps Integer view ids to views. It is created on first lookup.
   */
  private HashMap viewCache;
  
  public static final void start(Context context)
  {
    companion.launch(context);
  }
  
  private final void setupListeners()
  {
    findCachedView(R.id.scanButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        Intent intent = new Intent(LoginActivity.this, BarcodeCaptureActivity.class);
        LoginActivity.this.startActivityForResult(intent, 0);
        AnalyticsTracker.sendEvent(LoginActivity.this, "SIGNUP", "TAP", "SCAN");
      }
    });
    findCachedView(R.id.registerButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        ActivityLauncherKt.launchWithUrl(LoginActivity.this, BaseMemberRegisterWebViewActivity.class, "resources/point_new_input.html", 1, "signup");
        AnalyticsTracker.sendEvent(LoginActivity.this, "SIGNUP", "TAP", "NEW_REGISTER");
      }
    });
    findCachedView(R.id.modelChangeView).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        ActivityLauncherKt.launchWithUrl(LoginActivity.this, BaseMemberRegisterWebViewActivity.class, "resources/point_new_top_2.html", 2, "signup");
        AnalyticsTracker.sendEvent(LoginActivity.this, "SIGNUP", "TAP", "MODEL_CHANGE");
      }
    });
    findCachedView(R.id.skipTextView).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        AnalyticsTracker.sendEvent(LoginActivity.this, "SIGNUP", "TAP", "SKIP");
        LoginActivity.this.navigateToTop();
      }
    });
    // Runs on every onCreate, so the first-start flag is already false once this screen has been
    // shown.
    AppPrefs.setAppFirstStart(this, false);
  }
  
  private final void navigateToTop()
  {
    startActivity(new Intent(this, TopActivity.class));
    finish();
  }
  
  public View findCachedView(int id)
  {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View)this.viewCache.get(Integer.valueOf(id));
    // A null from findViewById is cached too, but since null also reads as a miss, that id is
    // looked up again on every call.
    if (view == null)
    {
      view = findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    String barcode = null;
    switch (resultCode)
    {
    default: 
      break;
    case 1001: 
      if (data != null)
      {
        Bundle extras = data.getExtras();
        if (extras != null) {
          barcode = extras.getString("barcode");
        }
        // Builds the barcode value by prefixing the scanned text, so "123" becomes "9881123".
        ActivityLauncherKt.launchWithBarcode(this, BaseMemberRegisterWebViewActivity.class, "resources/point_mig_1.html", 0, "signup", "9881" + barcode);
        return;
      }
      ActivityLauncherKt.launchWithBarcode(this, BaseMemberRegisterWebViewActivity.class, "resources/point_mig_1.html", 0, "signup", "9881" + null);
      return;
    case 2001: 
      // 2001 moves to the top screen only for request codes 0 and 3, and other request codes are
      // ignored.
      if ((requestCode == 0) || (requestCode == 3)) {
        navigateToTop();
      }
      break;
    case 3001: 
      break;
    }
  }
  
  @Override
  public void onBackPressed()
  {
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.login);
    setupListeners();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Sent on every onStart, so returning to this screen records another view.
    AnalyticsTracker.sendScreenView(this, "SIGNUP");
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public final void launch(Context context)
    {
      Intent intent = new Intent(context, LoginActivity.class);
      // CLEAR_TOP reuses an existing LoginActivity in the task and removes the activities above
      // it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }
}
