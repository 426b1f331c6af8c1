/*
 * Static facade for reading and updating stored messages and segments. MessageRepository and
 * ScreenAndSegmentManager do the work. Each message getter comes in three forms: no segment, one
 * key or a key array. A single key is wrapped in a one-element array. getPopinfoAllMessages passes
 * false where getPopinfoMessages and the cursor getters pass true to the same repository calls.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.ResourceUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.location.LocationHelper;
import jp.quavalor.popinfo.sdk.manager.MessageRepository;
import jp.quavalor.popinfo.sdk.manager.ScreenAndSegmentManager;

public final class PopinfoUtils {

	/**
	 * The private constructor blocks instances.
	 */
	private PopinfoUtils() {
	}

	public static Location getLatestLocation(Context context) {
		return LocationHelper.getLastLocation(context);
	}

	public static List<PopinfoMessage> getPopinfoAllMessages(Context context) {
		// Passes false, whereas getPopinfoMessages passes true to the same query.
		return MessageRepository.queryMessages(context, false);
	}

	public static List<PopinfoMessage> getPopinfoAllMessages(Context context, String segKey) {
		// The key is wrapped as-is, so a null segKey becomes a one-element array holding null, not
		// a null array.
		return MessageRepository.queryMessages(context, new String[] { segKey }, false);
	}

	public static List<PopinfoMessage> getPopinfoAllMessages(Context context, String[] segKeyList) {
		return MessageRepository.queryMessages(context, segKeyList, false);
	}

	public static PopinfoMessage getPopinfoMessage(Context context, long msgId) {
		return MessageRepository.findMessage(context, msgId);
	}

	/**
	 * Returns an open Cursor that the caller must close. PopinfoList closes its own through
	 * changeCursor and onDestroy.
	 */
	public static Cursor getPopinfoMessageCursor(Context context) {
		return MessageRepository.queryCursor(context, true);
	}

	public static Cursor getPopinfoMessageCursor(Context context, String segKey) {
		// Same single-key wrapping as the list getters.
		return MessageRepository.queryCursor(context, new String[] { segKey }, true);
	}

	public static Cursor getPopinfoMessageCursor(Context context, String[] segKeyList) {
		return MessageRepository.queryCursor(context, segKeyList, true);
	}

	public static List<PopinfoMessage> getPopinfoMessages(Context context) {
		return MessageRepository.queryMessages(context, true);
	}

	public static List<PopinfoMessage> getPopinfoMessages(Context context, String segKey) {
		return MessageRepository.queryMessages(context, new String[] { segKey }, true);
	}

	public static List<PopinfoMessage> getPopinfoMessages(Context context, String[] segKeyList) {
		return MessageRepository.queryMessages(context, segKeyList, true);
	}

	public static ArrayList<HashMap<String, String>> getSegments(Context context) {
		// Passes false. getSegmentsAll passes true to the same loader.
		return ScreenAndSegmentManager.loadSegments(context, false);
	}

	public static ArrayList<HashMap<String, String>> getSegmentsAll(Context context) {
		return ScreenAndSegmentManager.loadSegments(context, true);
	}

	public static int getUnreadMessagesCount(Context context) {
		return MessageRepository.countUnread(context);
	}

	public static void setIcon(Context context, ImageView imageView, String url) {
		// Delegates loading the image into the view to ResourceUtils.
		ResourceUtils.loadIcon(context, imageView, url);
	}

	public static boolean setSegments(Context context, String campaignId, String[] segKeyList) {
		// The campaign id and key list go through unchanged, and the manager's boolean is
		// returned.
		return ScreenAndSegmentManager.saveSegments(context, campaignId, segKeyList);
	}

	public static boolean updateReadFlag(Context context, long msgId) {
		// Returns MessageRepository's result for marking the message read.
		return MessageRepository.markRead(context, msgId);
	}
}
