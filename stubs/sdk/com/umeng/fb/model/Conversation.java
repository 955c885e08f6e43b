package com.umeng.fb.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK, which no registry serves: the user's replies, held in
 * memory, first as pending and after a sync as sent.
 */
public class Conversation {

	private static final String TAG = "Conversation";

	private final List<String> pending = new ArrayList<String>();
	private final List<String> sent = new ArrayList<String>();

	public synchronized void addUserReply(String content) {
		pending.add(content);
	}

	/**
	 * Called by FeedbackAgent.sync().
	 */
	public synchronized void sync() {
		for (String reply : pending) {
			Log.d(TAG, "feedback sent: " + reply);
		}
		sent.addAll(pending);
		pending.clear();
	}
}
