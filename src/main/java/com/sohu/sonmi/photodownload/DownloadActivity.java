/*
 * Closes itself as soon as it is created, so tapping the download notification shows nothing.
 */
package com.sohu.sonmi.photodownload;

import android.app.Activity;
import android.os.Bundle;

public class DownloadActivity extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}
}
