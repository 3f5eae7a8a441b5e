/*
 * Lets the user choose English or Hindi. The choice is read from and written to the Rallelor
 * application object. When Hindi is set, the Hindi locale is applied before the layout is
 * inflated. The chosen language gets a red rounded background and the other a grey one. Tapping
 * either option stores the choice and then moves to HomeActivity through restartActivity.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rallelor.app.Rallelor;
import com.rallelor.ui.LocaleHelper;

import raagani.com.R;

public class LanguageActivity extends BaseActivity {
	private TextView englishView;
	private final String logTag = LanguageActivity.class.getSimpleName();
	private TextView hindiView;
	/**
	 * Finishes this screen and then opens HomeActivity, so going back from home does not return to
	 * the language picker.
	 */
	private void restartActivity() {
		Intent i = new Intent(this, HomeActivity.class);
		finish();
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView, so the layout below is inflated after the
		// change.
		if (((Rallelor) getApplication()).isHindi()) {
			Log.i(logTag, "Language is set to hindi...");
			LocaleHelper.applyHindiLocale(this);
		} else
			Log.i(logTag, "Language is not set to hindi...");
		setContentView(R.layout.activity_language);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		englishView = findViewById(R.id.langEn);
		hindiView = findViewById(R.id.langHi);
		// The same flag decides the starting highlight: Hindi red and English grey when it is set,
		// and the reverse when it is not.
		if (((Rallelor) getApplication()).isHindi()) {
			Log.i(logTag, "Language is set to hindi...");
			hindiView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rect_round_red));
			englishView.setBackground(ContextCompat.getDrawable(getApplicationContext(),
					R.drawable.rect_round_grey));
		} else {
			Log.i(logTag, "Language is not set to hindi...");
			englishView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rect_round_red));
			hindiView
					.setBackground(ContextCompat.getDrawable(getApplicationContext(),
							R.drawable.rect_round_grey));
		}
		englishView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the highlight at once, stores English on the application, and then leaves
				// for HomeActivity.
				v.setBackground(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.rect_round_red));
				hindiView
						.setBackground(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.rect_round_grey));
				Log.i(logTag, "language set to hindi...disabling it");
				((Rallelor) getApplicationContext())
						.setEnglishLanguage();
				restartActivity();
			}
		});
		hindiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the English handler: highlights Hindi, stores it on the application,
				// and restarts at HomeActivity.
				v.setBackground(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.rect_round_red));
				englishView.setBackground(ContextCompat.getDrawable(getApplicationContext(),
						R.drawable.rect_round_grey));
				Log.i(logTag, "language not set to hindi...enabling it");
				((Rallelor) getApplicationContext())
						.setHindiLanguage();
				restartActivity();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow just closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		Intent i = null;
		// Unknown items return through the base class, so startActivity only runs with one of the
		// three built intents.
		switch (id) {
			case R.id.menu_item_share :
				i = ((Rallelor) getApplicationContext()).createShareIntent();
				break;
			case R.id.menu_item_search :
				i = new Intent(this, SearchActivity.class);
				break;
			case R.id.menu_item_favorites :
				i = new Intent(this, FavoritesActivityTabbed.class);
				break;
			default :
				return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;
	}
}
