/*
 * Activity that only shows the logo_layout screen, with no further setup or behaviour.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.os.Bundle;

public class ImageLookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_layout);

	
		
	}

}
