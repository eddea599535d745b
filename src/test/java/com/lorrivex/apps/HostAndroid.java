package com.lorrivex.apps;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * Makes Robolectric behave as the device the app targets (see BUILD-NOTES); registered for every
 * test in robolectric.properties.
 */
public class HostAndroid {

	/** Implicit service intents are legal below targetSdk 21, as on a device. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextoDispositivo extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			if (service.getComponent() == null && service.getPackage() == null
					&& RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				throw new IllegalArgumentException("Service Intent must be explicit: " + service);
			}
		}
	}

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
