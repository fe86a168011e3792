/*
 * Shows a progress dialog with its own layout and a settable message, and loads a banner ad into
 * it unless the hosting MainActivity reports that the no-ads product was bought.
 */
package com.zenritia.videobrightnessenhancer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdProgressDialog extends AlertDialog {
	private TextView _adProgressDialogMessage;
	private Context _context;

	protected AdProgressDialog(Context context) {
		super(context);
		this._context = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		// Runs before setContentView so the custom layout replaces the content AlertDialog builds
		// while showing.
		super.show();
		setContentView(R.layout.customprog);
		_adProgressDialogMessage = findViewById(R.id.adProgressDialogMessage);
		
		// The context must be a MainActivity, or this cast throws ClassCastException.
		boolean boughtAdFreeProduct = ((MainActivity)_context)._boughtNoAdsProduct;
		
		if(!boughtAdFreeProduct){
			AdView av = findViewById(R.id.adViewProccess);
			AdRequest adRequest = new AdRequest.Builder().build();
			av.loadAd(adRequest);
		}else
		{
			findViewById(R.id.advertisementText).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		// The view is null until show() runs, so a message set before then is dropped.
		if (_adProgressDialogMessage != null) {
			_adProgressDialogMessage.setText(message);
		}
	}

	/**
	 * Truncates toward zero: at density 1.5, 10 dp gives 15 px and 3 dp gives 4 px, with 4.5 cut
	 * to 4.
	 */
	private int dpToPixels(int dp) {
		Resources resources = _context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return (int) px;
	}

}
