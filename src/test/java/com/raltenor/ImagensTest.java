/*
 * Checks that logos and product photos load into list cells through BitmapManager. A group without
 * a logo file keeps the launcher-icon placeholder, and a loaded logo stays in the cache under its
 * URL.
 */
package com.raltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.util.BitmapManager;

import host.Launcher;

import org.junit.Test;

public class ImagensTest extends AppTest {
	/**
	 * The image view with the given id inside the child at that position, which must already be
	 * laid out.
	 */
	private ImageView image(int list, int position, int id) {
		return (ImageView) ((AdapterView<?>) app.findViewById(list)).getChildAt(position).findViewById(id);
	}

	/**
	 * Assumes the drawable is a BitmapDrawable. The pixel width tells a downloaded image from the
	 * placeholder.
	 */
	private static int width(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void downloadedImagesShowAndAreCachedMissingOnesShowThePlaceholder() throws Exception {
		open();
		ImageView logo = image(R.id.gridView, 0, R.id.icon), semLogo = image(R.id.gridView, 2, R.id.icon);
		// Polls until group 0's logo is 96 pixels wide and group 2's cell, which has no logo file,
		// has turned clickable, while the loaded logo stays not clickable.
		Launcher.until(() -> width(logo) == 96 && semLogo.isClickable());
		assertFalse(logo.isClickable());
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher).getWidth(), width(semLogo));
		assertNotNull(BitmapManager.INSTANCE.getBitmapFromCache("http://www.shop.example/app/logos/hdpi/1_96.png"));

		tap(R.id.gridView, 0);
		tap(R.id.lvResult, 0);
		tap(R.id.lvResult, 0);
		ImageView raiz = image(R.id.lvResult, 0, R.id.thumbImageProd), doGrupo = image(R.id.lvResult, 1, R.id.thumbImageProd);
		// Both product photos, on the products screen of the first branch, reach a width of 128
		// pixels.
		Launcher.until(() -> width(raiz) == 128 && width(doGrupo) == 128);
	}
}
