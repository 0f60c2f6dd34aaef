/*
 * Holds log tag names and a tag-to-enabled map beside four logging methods (d, i, w, e) whose
 * bodies are empty, so calls with any tag or text have no effect.
 */
package com.albeno.sdk.util;

import java.util.HashMap;
import java.util.Map;

public class ISARLog {

	public static final String GAME_TAG = "ISAR_game";
	public static final String CAMERA_TAG = "ISAR_camera";
	public static final String PERMISSION = "ISAR_permission";

	public static final String SCAN_RETRY = "ISAR_retry";
	public static final String VIDEO_RECORD = "ISAR_video_record";
	public static final String ALPHA_VIDEO_TAG = "ISAR_Alpha_video";
	public static final String BEHAVIOR = "ISAR_behavior";

	/**
	 * The static block marks only the camera and alpha-video tags as enabled, and other tags have
	 * no entry.
	 */
	private static Map<String, Boolean> enabledTags = new HashMap<>();

	static {
		enabledTags.put(CAMERA_TAG, true);
		enabledTags.put(ALPHA_VIDEO_TAG, true);
	}

	// Logging is disabled; these methods intentionally do nothing.

	public static void d(String tag, String text) {
	}

	public static void i(String tag, String text) {
	}

	public static void w(String tag, String text) {
	}

	public static void e(String tag, String text) {
	}

}
