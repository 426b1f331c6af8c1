package jp.co.norvania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import jp.co.norvania.app.R;
import jp.co.norvania.app.ActivityLauncherKt;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AnalyticsTracker;

/**
 * Sign-up screen with four choices: scan a card, register, change model, or skip to the top
 * screen. Each tap is also sent to analytics.
 */
public final class LoginActivity
  extends AppCompatActivity
{
  public static final Companion companion = new Companion();
  private static final String TAG;
  /**
   * Maps view IDs to looked-up views; created on first use.
   */
  private HashMap viewCache;
  
  static
  {
    Object localObject = companion;
    // TAG holds the Companion class's name, not LoginActivity's.
    localObject = localObject.getClass().getName();
    TAG = (String)localObject;
  }
  
  /**
   * Static entry point, used for example by BarcodeCaptureActivity on back.
   */
  public static final void start(Context paramContext)
  {
    companion.launch(paramContext);
  }
  
  public static final void openTop(LoginActivity paramLoginActivity)
  {
    paramLoginActivity.navigateToTop();
  }
  
  private final void setupListeners()
  {
    ((LinearLayout)findCachedView(R.id.scanButton)).setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        // Request 0 pairs with BarcodeCaptureActivity's 1001 result handled below.
        Intent intent = new Intent((Context)LoginActivity.this, BarcodeCaptureActivity.class);
        LoginActivity.this.startActivityForResult(intent, 0);
        AnalyticsTracker.sendEvent((Context)LoginActivity.this, "SIGNUP", "TAP", "SCAN");
      }
    });
    ((Button)findCachedView(R.id.registerButton)).setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        ActivityLauncherKt.launchWithUrl(LoginActivity.this, BaseMemberRegisterWebViewActivity.class, "resources/point_new_input.html", 1, "signup");
        AnalyticsTracker.sendEvent((Context)LoginActivity.this, "SIGNUP", "TAP", "NEW_REGISTER");
      }
    });
    ((TextView)findCachedView(R.id.modelChangeView)).setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        ActivityLauncherKt.launchWithUrl(LoginActivity.this, BaseMemberRegisterWebViewActivity.class, "resources/point_new_top_2.html", 2, "signup");
        AnalyticsTracker.sendEvent((Context)LoginActivity.this, "SIGNUP", "TAP", "MODEL_CHANGE");
      }
    });
    ((TextView)findCachedView(R.id.skipTextView)).setOnClickListener((View.OnClickListener)new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        AnalyticsTracker.sendEvent((Context)LoginActivity.this, "SIGNUP", "TAP", "SKIP");
        LoginActivity.this.navigateToTop();
      }
    });
    // The first-start flag is cleared once the listeners are set, whether or not the user taps
    // anything.
    AppPrefs.setAppFirstStart((Context)this, false);
  }
  
  private final void navigateToTop()
  {
    startActivity(new Intent((Context)this, TopActivity.class));
    finish();
  }
  
  /**
   * Caches each findViewById result. A null result is stored too, but the next get returns null
   * again, so the lookup repeats.
   */
  public View findCachedView(int paramInt)
  {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View localView2 = (View)this.viewCache.get(Integer.valueOf(paramInt));
    View localView1 = localView2;
    if (localView2 == null)
    {
      localView1 = findViewById(paramInt);
      this.viewCache.put(Integer.valueOf(paramInt), localView1);
    }
    return localView1;
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    String barcode = null;
    switch (paramInt2)
    {
    default: 
      break;
    case 1001: 
      if (paramIntent != null)
      {
        Bundle extras = paramIntent.getExtras();
        if (extras != null) {
          barcode = extras.getString("barcode");
        }
        // The scanned value is sent with the fixed prefix "9881": a scan of "123" gives "9881123".
        ActivityLauncherKt.launchWithBarcode(this, BaseMemberRegisterWebViewActivity.class, "resources/point_mig_1.html", 0, "signup", "9881" + barcode);
        return;
      }
      ActivityLauncherKt.launchWithBarcode(this, BaseMemberRegisterWebViewActivity.class, "resources/point_mig_1.html", 0, "signup", "9881" + null);
      return;
    case 2001: 
      // For result 2001, only requests 0 and 3 continue to the top screen; any other request stays
      // here.
      if ((paramInt1 == 0) || (paramInt1 == 3)) {
        navigateToTop();
      }
      break;
    case 3001: 
      if (paramInt1 == 1) {}
      break;
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // Back closes sign-up without opening the top screen.
    finish();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    requestWindowFeature(1);
    setContentView(R.layout.login);
    setupListeners();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    AnalyticsTracker.sendScreenView((Context)this, "SIGNUP");
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    public final void launch(Context paramContext)
    {
      Intent localIntent = new Intent(paramContext, LoginActivity.class);
      localIntent.setFlags(335544320);
      paramContext.startActivity(localIntent);
    }
  }
}
