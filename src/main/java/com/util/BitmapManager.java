/*
 * Loads remote images into ImageViews through one shared enum instance. loadBitmap maps the view
 * to its URL and shows a cached bitmap if its soft reference still holds one. Otherwise it shows
 * the placeholder and queues a download on a five-thread pool, and a Handler posts the result back
 * to the view.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager
{
    INSTANCE;
 
    private final Map<String, SoftReference<Bitmap>> cache;
    private final ExecutorService pool;
    /**
     * Weak keys let discarded views be collected, and the Handler compares this entry with its own
     * URL to drop stale results.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Bitmap placeholder;
 
    BitmapManager() { 
    	// written from the download threads, read from the UI thread
    	cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); 
    	pool = Executors.newFixedThreadPool(5); 
    }
 
    public void setPlaceholder(Bitmap bmp) { placeholder = bmp; }
 
    public Bitmap getBitmapFromCache(String url) {
    	Bitmap bitmap = null;
        if (cache.containsKey(url)) {
            download = true;
            // get() returns null once the runtime has reclaimed the bitmap, so the caller shows
            // the placeholder and downloads again.
            bitmap = cache.get(url).get();
        }
        return bitmap;
    }
 
    public void queueJob(final String url, final ImageView imageView, final int width, final int height) {
        /* Cria um handler para o objeto ImageView */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = imageViews.get(imageView);
                // For example, a recycled view asks for A and then B; if A finishes later, the tag
                // reads B and A's bitmap is dropped.
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                        imageView.setImageBitmap((Bitmap)msg.obj);
                        imageView.setClickable(false);
                    } else {
                    	imageView.setClickable(true);
                        imageView.setImageBitmap(placeholder);
                    }
                }
            }
        };
 
        pool.submit(new Runnable() { 
            @Override
            public void run() {
                final Bitmap bmp = downloadBitmap(url, width, height);
                Message message = Message.obtain();
                message.obj = bmp;
                if (message.obj == null) 
                	download = false;
                else
                	download = true;
                
                Log.i("", "download " + download);
                handler.sendMessage(message);
            }
        });
    }
    
    
    private boolean download = false;
    
    public boolean getStatus() {   	 
    	return download;   	                
    }
    
    
    public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
        // Must come before queueJob so that any older job for this view sees the new URL.
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);
 
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(placeholder);
            queueJob(url, imageView, width, height);
        }     
    }
 
    /* Download da imagem */
    private Bitmap downloadBitmap(String url, int width, int height) {
        try {
            InputStream in = (InputStream)new URL(url).getContent();
            // Returns null for data it cannot decode, and that null is cached too, so the key
            // exists but lookups return null and queue another download.
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            cache.put(url, new SoftReference<Bitmap>(bitmap));
            return bitmap;
        } catch (MalformedURLException e) {
        } catch (IOException e) { 
        	Log.i("", "nao achou imagem");
        }
        return null;
    }
}
