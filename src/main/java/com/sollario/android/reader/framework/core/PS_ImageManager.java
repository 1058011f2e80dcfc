/*
 * Puts images into ImageViews, showing a placeholder bitmap until a remote image arrives, or in
 * its place when no URL is given. The public loadImage overloads only choose the placeholder. The
 * view's tag picks the default or the small placeholder, a drawable id picks a decoded resource
 * cached per id, and loadImageNoPlaceHolder passes none. All of them end in the private overload,
 * which hands the URL to UrlImageViewHelper. destroy releases the placeholder state and must be
 * the last call.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Image manager class.
 * Helper class which loads images.
 */
public class PS_ImageManager {

    /**
     * The m bitmaps.
     */
    private WeakHashMap<String, Bitmap> mBitmaps;

    /**
     * The m placeholders.
     */
    private SparseArray<Bitmap> mPlaceholders;

    /**
     * The pending.
     */
    HashMap<ImageView, String> pendingRequests = new HashMap<ImageView, String>();

    private Bitmap defaultPlaceholder;
    private Bitmap defaultSmallPlaceholder;

    private Context context;

    public PS_ImageManager(Context context, PS_AppSettings appSettings) {
        this.context = context;
        mBitmaps = new WeakHashMap<String, Bitmap>();
        mPlaceholders = new SparseArray<Bitmap>();


        // The default placeholder comes from the downloaded resources folder when the settings
        // name a retina placeholder. Otherwise, or when reading that file fails, it comes from the
        // bundled drawable.
        if (appSettings != null) {
            if (appSettings.placeholderimageretina != null && !appSettings.placeholderimageretina.isEmpty()) {
                try {
                    File f = new File(context.getFilesDir() + "/" + PS_Sollario.RESOURCES_FILE_LOCATION + "/" + PS_Sollario.PLACEHOLDER_FILE_NAME);
                    FileInputStream is = new FileInputStream(f);

                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inDither = false;
                    bfOptions.inPurgeable = true;
                    bfOptions.inInputShareable = true;

                    if (is != null) {
                        defaultPlaceholder = BitmapFactory.decodeStream(is, null, bfOptions);
                        is.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing file raises FileNotFoundException, which is an IOException, so
                    // that case also lands here.
                    defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
                }
            } else {
                defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
            }

        } else {
            defaultPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        }

        // Both placeholders start as the same bitmap until setDefaultSmallPlaceholder replaces the
        // small one.
        defaultSmallPlaceholder = defaultPlaceholder;
    }

    public void setDefaultPlaceholder(Bitmap defaultPlaceholder) {
        this.defaultPlaceholder = defaultPlaceholder;
    }

    public void setDefaultSmallPlaceholder(Bitmap defaultSmallPlaceholder) {
        this.defaultSmallPlaceholder = defaultSmallPlaceholder;
    }

    /**
     * Destroy.
     */
    public void destroy() {

        // After this the context and caches are null, so no load method may be called on this
        // manager again.
        context = null;

        defaultPlaceholder.recycle();
        defaultPlaceholder = null;

        mBitmaps.clear();
        mBitmaps = null;

        mPlaceholders.clear();
        mPlaceholders = null;
    }


    /**
     * Load image. Not a placeholder.
     *
     * @param iv    the iv
     * @param thumb the thumb
     */
    public void loadImageNoPlaceHolder(ImageView iv, String thumb) {
        // The null argument resolves to the private Bitmap overload, so the view gets a drawable
        // with no bitmap while the URL loads.
        loadImage(iv, thumb, null);
    }

    /**
     * Load image with the small placeholder.
     *
     * @param iv               the iv
     * @param thumb            the thumb
     * @param smallPlaceHolder not used, the small placeholder is always used
     */
    public void loadImage(ImageView iv, String thumb, boolean smallPlaceHolder) {
        iv.setScaleType(ScaleType.CENTER_INSIDE);

        // The Boolean tag stays on the view, so later loadImage(iv, thumb) calls on it keep using
        // the small placeholder while the tag is true. The flag argument has no effect.
        iv.setTag(true);
        loadImage(iv, thumb);
    }

    /**
     * Load image.
     *
     * @param iv                        the iv
     * @param thumb                     the thumb
     * @param customPlaceHolderDrawableId use a custom drawable placeholder when loading this image
     */
    public void loadImage(ImageView iv, String thumb, int customPlaceHolderDrawableId) {
        Bitmap placeHolderBitmap;

        // Each drawable id is decoded once and then reused from mPlaceholders until destroy clears
        // it.
        if (mPlaceholders.get(customPlaceHolderDrawableId) != null) {
            placeHolderBitmap = mPlaceholders.get(customPlaceHolderDrawableId);
        } else {
            placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), customPlaceHolderDrawableId);
            mPlaceholders.put(customPlaceHolderDrawableId, placeHolderBitmap);
        }

        loadImage(iv, thumb, placeHolderBitmap);

    }

    /**
     * Load image.
     *
     * @param iv    the iv
     * @param thumb the thumb
     */
    public void loadImage(ImageView iv, String thumb) {
        if (iv != null) {
            Boolean smallHold = false;

            // The tag must be null or a Boolean; any other tag type fails this cast with
            // ClassCastException.
            if (iv.getTag() != null) {
                smallHold = (Boolean) iv.getTag();
            }

            if (smallHold) {
                loadImage(iv, thumb, defaultSmallPlaceholder);
            } else {
                loadImage(iv, thumb, defaultPlaceholder);
            }
        }
    }

    /**
     * Load image.
     *
     * @param iv          the iv
     * @param thumb       the thumb
     * @param placeHolder the place holder
     */
    private void loadImage(ImageView iv, String thumb, Bitmap placeHolder) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(placeHolder);

        try {
            // A null or empty URL shows only the placeholder. Otherwise the placeholder is passed
            // to UrlImageViewHelper as the default drawable while it fetches the image.
            if ((thumb != null) && !thumb.equals("")) {
                UrlImageViewHelper.setUrlDrawable(iv, thumb, bitmapDrawable);
            } else {
                iv.setImageDrawable(bitmapDrawable);
            }
        } catch (Exception e) {
            // Any exception from the helper falls back to showing the placeholder.
            e.printStackTrace();
            iv.setImageDrawable(bitmapDrawable);
        }
    }

}
