/*
 * Robolectric tests of the placeholder PS_ImageManager puts in an ImageView when the image URL is
 * empty or null. The helpers encode a blank PNG of a chosen size, take the Bitmap out of a view's
 * drawable and read the bundled placeholder's width. A width that differs from the bundled one
 * therefore tells which source a placeholder came from. Bitmap identity, rather than equality,
 * shows whether a decoded image is shared between views.
 */
package com.sollario.android.reader.framework.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PS_ImageManager's placeholders */
@RunWith(RobolectricTestRunner.class)
public class PS_ImageManagerTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private static byte[] png(int width, int height) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the size matters: 11 by 13 pixels makes a file-based placeholder easy to tell apart
		// by width.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static Bitmap shown(ImageView iv)
	{
		// Throws ClassCastException if the view holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	private int bundledWidth()
	{
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder).getWidth();
	}

	@Test
	public void smallAndCustomPlaceholders()
	{
		// Null settings: the manager has no app settings to read.
		PS_ImageManager manager = new PS_ImageManager(context, null);
		Bitmap small = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		manager.setDefaultSmallPlaceholder(small);

		ImageView tagged = new ImageView(context);
		// With true as the third argument, the small placeholder is shown as the very Bitmap that
		// was set, and the scale type becomes CENTER_INSIDE.
		manager.loadImage(tagged, "", true);
		assertSame(small, shown(tagged));
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, tagged.getScaleType());

		// a custom drawable is decoded once and reused, apart from the default placeholder
		ImageView first = new ImageView(context);
		ImageView second = new ImageView(context);
		manager.loadImage(first, null, R.drawable.placeholder);
		manager.loadImage(second, "", R.drawable.placeholder);
		// Both views show the same Bitmap object, but each gets its own drawable wrapping it.
		assertSame(shown(first), shown(second));
		assertNotSame(first.getDrawable(), second.getDrawable());
		ImageView plain = new ImageView(context);
		manager.loadImage(plain, "");
		// The default placeholder is decoded separately even though it comes from the same
		// resource, and its width matches the bundled one.
		assertNotSame(shown(first), shown(plain));
		assertEquals(bundledWidth(), shown(plain).getWidth());
	}

	@Test
	public void retinaPlaceholderComesFromTheResourcesFolderWhenThere() throws Exception
	{
		// With a retina name set but no file in the resources folder, the bundled placeholder is
		// still used.
		PS_AppSettings settings = new PS_AppSettings();
		settings.placeholderimageretina = "placeholder@2x.png";
		ImageView iv = new ImageView(context);

		new PS_ImageManager(context, settings).loadImage(iv, "");
		assertEquals(bundledWidth(), shown(iv).getWidth());

		// The file is written under PS_Sollario.PLACEHOLDER_FILE_NAME inside the
		// RESOURCES_FILE_LOCATION folder of the files dir.
		File folder = new File(context.getFilesDir(), PS_Sollario.RESOURCES_FILE_LOCATION);
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, PS_Sollario.PLACEHOLDER_FILE_NAME)))
		{
			out.write(png(11, 13));
		}
		// A new manager, built after the file exists, shows a width of 11, so the placeholder was
		// decoded from that file.
		new PS_ImageManager(context, settings).loadImage(iv, "");
		assertEquals(11, shown(iv).getWidth());

		// without a retina name the bundled one is used even with the file there
		settings.placeholderimageretina = null;
		new PS_ImageManager(context, settings).loadImage(iv, null);
		assertEquals(bundledWidth(), shown(iv).getWidth());
	}
}
