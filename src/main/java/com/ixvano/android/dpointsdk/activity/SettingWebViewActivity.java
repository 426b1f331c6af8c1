/*
 * Hosts one web-view screen for the SDK settings, picked by a start mode that comes from the
 * launching intent or, after recreation, from the saved state. On a fresh start, onCreate adds a
 * WebViewFragment for that mode under a tag specific to the mode. After recreation it keeps the
 * fragments the framework restored. The back key and the toolbar close icon both lead to
 * onNavigationClicked. That method either hands the request to the fragment's onBackRequested or,
 * during card registration, uses the flags set by onCardRegistered and onCloseRequested to decide
 * whether to close now or ask first. Every close goes through finishActivity, which logs out first
 * when the return target is the card.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.callback.WebViewCallback;
import com.ixvano.android.dpointsdk.analytics.AnalyticsTracker;
import com.ixvano.android.dpointsdk.dialog.AlertDialogBuilder;
import com.ixvano.android.dpointsdk.dialog.AlertDialogFragment;
import com.ixvano.android.dpointsdk.dialog.listener.DialogListener;
import com.ixvano.android.dpointsdk.dialog.listener.DialogListenerProvider;
import com.ixvano.android.dpointsdk.fragment.CardRegisterFragment;
import com.ixvano.android.dpointsdk.fragment.PointDetailsFragment;
import com.ixvano.android.dpointsdk.fragment.PointInfoDisplayFragment;
import com.ixvano.android.dpointsdk.fragment.WebViewFragment;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.type.CloseType;
import com.ixvano.android.dpointsdk.type.RegistrationCancelType;
import com.ixvano.android.dpointsdk.type.WebViewStartMode;

import java.util.List;

public class SettingWebViewActivity extends BaseActivity implements WebViewCallback, DialogListenerProvider
{
/**-----------------------------------------------------------------------------
              Constant
------------------------------------------------------------------------------*/

	private static final String LOG_TAG = SettingWebViewActivity.class.getSimpleName();

	/** サービス設定WebViewの起動モード(WebViewStartModeの値を保持)のintent key */
	public static final String EXTRA_START_MODE = LOG_TAG + "_001";

	/** サービス設定WebView終了時の戻り先(CloseTypeの値を保持)のintent key */
	public static final String EXTRA_BACK_TO_CARD = LOG_TAG + "_002";

	/** 起動モードを保持しているbundleのkey */
	private static final String STATE_START_MODE = LOG_TAG + "_003";

	/** 操作後の戻り先種別を保持しているbundleのkey */
	private static final String STATE_BACK_TO_CARD = LOG_TAG + "_004";

	/** スクレイピング実行中URL */
	public static final String EXTRA_SCRAPING_URL = LOG_TAG + "_005";

	/** 詳細画面id */
	public static final String EXTRA_DETAILS_ID = LOG_TAG + "_006";

	/** 新規カード登録ダイアログ(登録キャンセル確認ダイアログ) */
	private static final String TAG_CARD_REGISTER_CANCEL_DIALOG = "TAG_CARD_REGISTER_CANCEL_DIALOG";

	/** カード設定時WebViewのfragment(通常登録画面) */
	private static final String TAG_CARD_REGISTER_NORMAL_FRAGMENT = "TAG_CARD_REGISTER_NORMAL_FRAGMENT";

	/** カード設定時WebViewのfragment(初回登録用ガイド画面) */
	private static final String TAG_CARD_REGISTER_GUIDE_FRAGMENT = "TAG_CARD_REGISTER_GUIDE_FRAGMENT";

	/** ご利用ポイント情報表示設定画面 */
	private static final String TAG_POINT_INFO_DISPLAY_SETTING_FRAGMENT = "TAG_POINT_INFO_DISPLAY_SETTING_FRAGMENT";

	/** 残高詳細・利用明細 */
	private static final String TAG_POINT_DETAILS_FRAGMENT = "TAG_POINT_DETAILS_FRAGMENT";

/**-----------------------------------------------------------------------------
     Enum
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Data Member
------------------------------------------------------------------------------*/

	/** 起動モード */
	private WebViewStartMode mStartMode;

	/** 操作後の戻り先 */
	private boolean mBackToCard;

	/** Toolbar */
	private Toolbar mToolbar;

	/** カード番号登録フラグ */
	private boolean mRegistered;

	/** サービス終了要求フラグ */
	private boolean mCloseRequested;

/**-----------------------------------------------------------------------------
     Constructor
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Inner Class
------------------------------------------------------------------------------*/

	// Fragmentを追加するメソッドをモジュール化するため利用するインターフェース
	private interface FragmentFactory
	{
		/**
		 * Called by replaceFragment only when no fragment with the requested tag exists, so a
		 * fragment is built only when one is really added.
		 */
		WebViewFragment createFragment();
	}

/**-----------------------------------------------------------------------------
     Accessor
------------------------------------------------------------------------------*/

/**-----------------------------------------------------------------------------
     Method
------------------------------------------------------------------------------*/

	@Override
	public void setToolbarTitle(final String title)
	{
		// In point-info display setting mode, onCreate has already set a fixed title, so titles
		// pushed by the fragment are ignored there; in every other mode the fragment's title
		// replaces the empty title set at creation.
		if (this.mToolbar != null && WebViewStartMode.WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING != mStartMode) {
			this.mToolbar.setTitle(title);
		}
	}

	@Override
	public DialogListener createDialogListener(final String tag)
	{
		// Only the registration-cancel dialog gets a listener; any other tag, including null, gets
		// null.
		if ((TextUtils.equals(TAG_CARD_REGISTER_CANCEL_DIALOG, tag))) {
			return new DialogListener() {
				@Override
				public void onPositiveClick()
				{
					// Confirming the cancel closes the screen through finishActivity, so the
					// logout rule for mBackToCard applies here as well.
					finishActivity();
				}

				@Override
				public void onNegativeClick()
				{
					// no operation
				}

				@Override
				public void onNeutralClick()
				{
					// no operation
				}

				@Override
				public void onDismiss()
				{
					// no operation
				}
			};
		}
		return null;
	}

	@Override
	public void onCardRegistered()
	{
		// Once this is set, onNavigationClicked stops offering the cancel dialog in the
		// card-registration modes and passes close requests to the registration fragment instead;
		// this check runs before mCloseRequested.
		mRegistered = true;
	}

	@Override
	public void onCloseRequested()
	{
		// With this set and mRegistered still false, the next back or close tap finishes the
		// activity with no confirmation dialog.
		mCloseRequested = true;
	}

	@Override
	public void onBackPressed()
	{
		AppLog.enter(LOG_TAG, ".onBackPressed:");

		// super.onBackPressed is not called, so the back key never finishes the activity by
		// itself; onNavigationClicked decides, and "BackKey" becomes the action label of its
		// analytics event.
		onNavigationClicked("BackKey");

		AppLog.exit(LOG_TAG, ".onBackPressed:");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppLog.enter(LOG_TAG, ".onCreate:");

		// Fallback used when there is neither a saved state nor an intent to read from.
		mStartMode = WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL;

		if (null != savedInstanceState) {
			// Only the mode and mBackToCard are restored; mRegistered and mCloseRequested are not
			// saved, so after recreation they start again at false.
			mStartMode = WebViewStartMode.fromValue(savedInstanceState.getInt(STATE_START_MODE));
			mBackToCard = savedInstanceState.getBoolean(STATE_BACK_TO_CARD);
		}
		else if (null != getIntent()) {
			// A missing start-mode extra falls back to WebViewStartMode.getDefault().
			mStartMode = WebViewStartMode.fromValue(getIntent().getIntExtra(EXTRA_START_MODE,
					WebViewStartMode.getDefault().getValue()));

			// A missing extra counts as BACK_TO_CARD, so mBackToCard is true unless the caller
			// passed a different CloseType value.
			mBackToCard = (CloseType.fromValue(getIntent().getIntExtra(
					EXTRA_BACK_TO_CARD, CloseType.BACK_TO_CARD.getValue())) == CloseType.BACK_TO_CARD);
		}

		setContentView(R.layout.activity_setting_webview);

		mToolbar = findViewById(R.id.toolbar);
		// Only point-info display setting mode gets a fixed title from resources; the other modes
		// start blank and wait for setToolbarTitle.
		mToolbar.setTitle(WebViewStartMode.WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING == mStartMode ?
				getString(R.string.point_info_display_setting_web_view_toolbar_title) : "");

		// Header backではなく(←表記)、Closeバツ印を使う
		mToolbar.setNavigationIcon(R.drawable.icon_navi_close);
		// Once the toolbar is the action bar, a tap on its navigation icon arrives in
		// onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(mToolbar);

		// 再生成時は復元済みのフラグメントをそのまま使う
		if (null != savedInstanceState) {
			AppLog.logInfo(LOG_TAG, "fragment is also launched self");
			// The framework has already restored the fragments, so adding the mode's fragment
			// again would create a second copy; this early return also skips the exit log.
			return;
		}

		// The fragment tag chosen here must match the tag onNavigationClicked looks up for the
		// same mode; CARD_REGISTER_NORMAL and any unlisted mode go to the default branch.
		switch (mStartMode) {
			case WEB_VIEW_START_MODE_CARD_REGISTER_GUIDE:
				showCardRegister(false);
				break;
			case WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING:
				showPointInfoDisplaySetting();
				break;
			case WEB_VIEW_START_MODE_POINT_DETAILS:
				// The details id is passed on as read and is null when the extra is absent.
				showPointDetails(getIntent().getStringExtra(EXTRA_DETAILS_ID));
				break;
			default:
				showCardRegister(true);
				break;
		}

		AppLog.exit(LOG_TAG, ".onCreate:");
	}

	@Override
	protected void onDestroy()
	{
		// Tells the SDK manager the activity is going away, but only when a manager instance is
		// present.
		if (null != SdkManager.getInstance()) {
			SdkManager.getInstance().onActivityDestroyed();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);

		// Only a non-empty scraping URL has any effect; an intent without one is ignored.
		final String url = intent.getStringExtra(EXTRA_SCRAPING_URL);
		if (!TextUtils.isEmpty(url)) {
			Fragment fragment = null;
			// Only the first fragment in the manager's list is checked, and the URL is loaded only
			// when that fragment is a WebViewFragment.
			if (getSupportFragmentManager().getFragments().size() > 0) {
				fragment = getSupportFragmentManager().getFragments().get(0);
			}

			if (fragment instanceof WebViewFragment) {
				AppLog.logWarning(LOG_TAG, "re launch ScrapingWebView with " + url);
				((WebViewFragment) fragment).loadUrl(url, true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The toolbar close icon goes through the same logic as the back key, reported with the
		// action label "ButtonTap".
		if (item.getItemId() == android.R.id.home) {
			onNavigationClicked("ButtonTap");

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved so that a recreated onCreate uses these values instead of reading the intent
		// extras again.
		outState.putInt(STATE_START_MODE, mStartMode.getValue());
		outState.putBoolean(STATE_BACK_TO_CARD, mBackToCard);
	}

	/**
	 * Looks up any fragment with the tag before the transaction changes it; when none is found, a
	 * new fragment from the factory is added to R.id.container under that tag. All changes are
	 * committed in one transaction.
	 */
	private void replaceFragment(final FragmentFactory factory, final String tag)
	{
		final FragmentManager manager = getSupportFragmentManager();
		final Fragment fragment = manager.findFragmentByTag(tag);
		final FragmentTransaction transaction = manager.beginTransaction();

		// 同じタグを持つフラグメントを対象にする
		final List<Fragment> fragments = manager.getFragments();
		for (Fragment f : fragments) {
			if (null != f && TextUtils.equals(f.getTag(), tag)) {
				transaction.remove(f);
			}
		}

		if (null == fragment) {
			transaction.add(R.id.container, factory.createFragment(), tag);
		}
		else {
			transaction.show(fragment);
		}

		transaction.commit();
	}

	/**
	 * isNormal picks both the argument passed to CardRegisterFragment and the tag, normal or
	 * guide, that onNavigationClicked later uses to find it.
	 */
	private void showCardRegister(final boolean isNormal)
	{
		replaceFragment(new FragmentFactory() {
			@Override
			public WebViewFragment createFragment()
			{
				return CardRegisterFragment.newInstance(isNormal);
			}
		}, isNormal ? TAG_CARD_REGISTER_NORMAL_FRAGMENT : TAG_CARD_REGISTER_GUIDE_FRAGMENT);
	}

	private void showPointInfoDisplaySetting()
	{
		replaceFragment(new FragmentFactory() {
			@Override
			public WebViewFragment createFragment()
			{
				return PointInfoDisplayFragment.newInstance();
			}
		}, TAG_POINT_INFO_DISPLAY_SETTING_FRAGMENT);
	}

	private void showPointDetails(final String detailsId)
	{
		replaceFragment(new FragmentFactory() {
			@Override
			public WebViewFragment createFragment()
			{
				return PointDetailsFragment.newInstance(detailsId);
			}
		}, TAG_POINT_DETAILS_FRAGMENT);
	}

	/**
	 * action is used only as the analytics label that tells back-key presses from toolbar taps.
	 */
	private void onNavigationClicked(String action)
	{
		Fragment fragment;

		switch (mStartMode) {
		case WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING:
			fragment = getSupportFragmentManager().findFragmentByTag(TAG_POINT_INFO_DISPLAY_SETTING_FRAGMENT);

			// If no matching fragment is found, the request is dropped silently and the activity
			// stays open.
			if (!(fragment instanceof WebViewFragment)) {
				return;
			}

			((WebViewFragment) fragment).onBackRequested();
			break;
		case WEB_VIEW_START_MODE_POINT_DETAILS:
			fragment = getSupportFragmentManager().findFragmentByTag(TAG_POINT_DETAILS_FRAGMENT);

			if (!(fragment instanceof WebViewFragment)) {
				return;
			}

			((WebViewFragment) fragment).onBackRequested();
			break;
		default:
			// Order of priority: a completed registration hands the close to the fragment, a close
			// request finishes at once, and otherwise the user is asked to confirm the cancel.
			if (mRegistered) {
				AnalyticsTracker.sendEvent("SDK_Registered", action, "Close");

				// Guide mode maps to the guide tag and every other mode in this branch maps to the
				// normal tag, the same mapping onCreate uses when it adds the fragment.
				final String tag = WebViewStartMode.WEB_VIEW_START_MODE_CARD_REGISTER_GUIDE == mStartMode ?
						TAG_CARD_REGISTER_GUIDE_FRAGMENT : TAG_CARD_REGISTER_NORMAL_FRAGMENT;
				fragment = getSupportFragmentManager().findFragmentByTag(tag);

				if (!(fragment instanceof WebViewFragment)) {
					AppLog.logError(LOG_TAG, "onNavigationClicked but fragment was empty");
					return;
				}

				((WebViewFragment) fragment).onBackRequested();
			}
			else if (mCloseRequested) {
				finishActivity();
			}
			else {
				// A different event name from the registered case, so analytics can tell a cancel
				// during registration from a close after it.
				AnalyticsTracker.sendEvent("SDK_Register", action, "Close");

				// カード登録途中にキャンセル(すでにダイアログが表示され中の場合、再表示しない)
				fragment = getSupportFragmentManager().findFragmentByTag(TAG_CARD_REGISTER_CANCEL_DIALOG);

				// Repeated taps while the cancel dialog is already up do not stack a second dialog
				// on top.
				if (null != fragment && fragment.isResumed()) {
					AppLog.logDebug(LOG_TAG, "already register cancel dialog showing");
					return;
				}

				// Shown under TAG_CARD_REGISTER_CANCEL_DIALOG, the tag createDialogListener
				// matches to attach the listener that finishes on a positive answer.
				AlertDialogFragment.newInstance(new AlertDialogBuilder(this)
						.setRegistrationCancelType(RegistrationCancelType.CANCEL_REGISTRATION_D_POINT_CARD)
						.build())
						.show(getSupportFragmentManager(), TAG_CARD_REGISTER_CANCEL_DIALOG);
			}

			break;
		}
	}

	private void finishActivity()
	{
		// Logs out through the SDK manager, passing true, before finishing, but only when the
		// return target is the card.
		if (mBackToCard) {
			SdkManager.getInstance().logout(getApplicationContext(), true);
		}

		finish();
	}
}
