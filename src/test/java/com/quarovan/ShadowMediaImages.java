/*
 * Replaces insertImage's path overload under Robolectric by decoding the file with BitmapFactory
 * and passing the bitmap to the bitmap overload.
 */
package com.quarovan;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

/**
 * Robolectric's legacy graphics can't open an image file through ImageDecoder, which
 * MediaStore.Images.Media.insertImage(resolver, path, ...) uses on SDK 35. This decodes the file
 * with BitmapFactory instead and hands the bitmap on to the platform's own insertImage.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {
    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        // A file that does not decode, whether missing or not an image, raises
        // FileNotFoundException, the checked exception the path overload declares.
        if (source == null)
            throw new FileNotFoundException(imagePath);
        // The bitmap overload is not shadowed here, so this call reaches the platform's own code.
        return MediaStore.Images.Media.insertImage(resolver, source, name, description);
    }
}
