// Stand-in for the ad service's AdView (ads are not rebuilt here): a plain blank banner of the
// requested size whose loadAd reports onAdLoaded later on the main thread, as a served ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	/** A destroyed banner reports no more loads. */
	public void destroy() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}
}
