package com.velrania.gfPay.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shares through the system chooser (Intent.ACTION_SEND).
 */
public class ShareUtils {
    /**
     * Puts the bitmap in the media store and offers it to other apps. Nothing is shared when
     * the media store refuses the image.
     */
    public static void shareImage(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "qrcode", null);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Sends title as the subject and the content followed by the link as the text.
     */
    public static void shareLink(Context context, String title, String content, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + link);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
