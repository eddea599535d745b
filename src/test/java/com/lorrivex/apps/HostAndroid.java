package com.lorrivex.apps;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Makes Robolectric behave as the device the app targets; registered for every
 * test in robolectric.properties.
 */
public class HostAndroid {

	/** insertImage(file) stores the image row through the content resolver, as the device does. */
	@Implements(MediaStore.Images.Media.class)
	public static class MediaDispositivo extends ShadowMediaStore.ShadowImages.ShadowMedia {
		@Implementation
		protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.TITLE, name);
			values.put(MediaStore.Images.Media.DESCRIPTION, description);
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			return uri == null ? null : uri.toString();
		}
	}
}
