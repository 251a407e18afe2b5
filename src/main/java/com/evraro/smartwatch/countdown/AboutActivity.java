package com.evraro.smartwatch.countdown;

import android.app.Activity;
import android.os.Bundle;

/**
 * Configuration activity named by ExtensionRegistration. It shows what the extension is and how
 * to use it.
 */
public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
