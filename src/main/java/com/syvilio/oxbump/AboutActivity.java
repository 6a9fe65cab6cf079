package com.syvilio.oxbump;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the copyright notices held in R.raw.copyrights.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		InputStream stream = getResources().openRawResource(R.raw.copyrights);
		try {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			String text = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
			((TextView) findViewById(R.id.textView)).setText(Html.fromHtml(text));
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
