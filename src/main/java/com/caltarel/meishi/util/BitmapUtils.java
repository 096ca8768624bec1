/*
 * Decodes images from files, raw resources and content URIs into bitmaps sized for display, and
 * reads rotation data so callers can correct orientation. The scaled decoders run in two passes: a
 * bounds-only decode fills outWidth and outHeight, a sample-size helper turns those and a size
 * limit into inSampleSize, and a second decode reads the pixels at that reduction. The refresh
 * animation frames live in a static list shared by loadRefreshPot and clearCache, which both
 * synchronize on the class. The remaining helpers toggle the verified badge on circular avatar
 * views and recycle the bitmap held by an image view.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class BitmapUtils {

    /**
     * Frames from loadRefreshPot, indexed by pot strength; clearCache recycles every non-null
     * entry and empties the list.
     */
    static ArrayList<Bitmap> cachedBitmaps = new ArrayList<Bitmap>();
    /**
     * Passed to the sample-size helpers as a side or pixel limit to mean that limit is ignored.
     */
    public static final int NO_LIMIT = -1;

    /**
     * Frame drawables for the refresh pot, one per strength; the array position is the strength
     * that loadRefreshPot takes.
     */
    public static int[] refreshPotIds = new int[] {
            R.drawable.refreshpot_1,
            R.drawable.refreshpot_2,
            R.drawable.refreshpot_3,
            R.drawable.refreshpot_4,
            R.drawable.refreshpot_5,
            R.drawable.refreshpot_6,
            R.drawable.refreshpot_7,
            R.drawable.refreshpot_8,
            R.drawable.refreshpot_9,
    };

    /**
     * Loads a bitmap from a file, sampled down for a 128x128 bound. Returns
     * null if the file cannot be opened.
     */
    public static Bitmap loadBitmap(String imageFile) {
        Bitmap mImage = null;

        try {
            // The bounds pass must come first, because decodeFileScaled reads outWidth and
            // outHeight from these options to pick the sample size. For a 1024x768 file the
            // 128*128 pixel limit gives ceil(sqrt(786432/16384)) = 7, above the side ratio min(8,
            // 6) = 6, and 7 rounds up to 8, so the result is 128x96.
            BitmapFactory.Options opts = decodeBounds(imageFile);
            mImage = decodeFileScaled(imageFile, opts, 128, 128);
        } catch (FileNotFoundException e) {
        }

        return mImage;
    }

    /**
     * Shows the badge when the user's if_v is "1" and hides it otherwise; a null user leaves the
     * badge as it is, and views other than CircleRecyclingImageView are ignored.
     */
    public static void setUserVerified(ImageView imgView, UserInfo user) {
        if (imgView instanceof CircleRecyclingImageView) {
            if (null != user) {
                if ("1".equals(user.if_v)) {
                    ((CircleRecyclingImageView) imgView).setUserVShow(true);
                } else {
                    ((CircleRecyclingImageView) imgView).setUserVShow(false);
                }
            }
        }
    }

    /**
     * Same badge toggle driven by a flag string; null or any value other than "1" hides the badge.
     */
    public static void setUserVerifiedFlag(ImageView imgView, String v) {
        if (imgView instanceof CircleRecyclingImageView) {
            if ("1".equals(v)) {
                ((CircleRecyclingImageView) imgView).setUserVShow(true);
            } else {
                ((CircleRecyclingImageView) imgView).setUserVShow(false);
            }
        }
    }

    /**
     * Returns the options with outWidth and outHeight filled and inJustDecodeBounds still true, so
     * a caller must clear that flag before a pixel decode, as decodeFileScaled does.
     */
    public static BitmapFactory.Options decodeBounds(String imageFile) {
        final BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, opts2);
        return opts2;
    }

    /**
     * Returns {width, height} without allocating pixels; an unreadable file leaves the decoder's
     * error values in the array rather than throwing.
     */
    public static int[] readImageSize(String file) {
        int[] mSize = new int[2];
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            mSize[0] = options.outWidth;
            mSize[1] = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSize;
    }

    /**
     * Returns null when the file is missing and throws FileNotFoundException when it exists but
     * cannot be opened. With options from decodeBounds, the box's longer side and its area become
     * the side and pixel limits; with null options the file decodes at full size.
     */
    public static Bitmap decodeFileScaled(String file, BitmapFactory.Options options, int maxWidth, int maxHeight) throws FileNotFoundException {
        Bitmap image = null;
        final File sourceFile = new File(file);

        if (sourceFile.exists() == false) {
            return null;
        }

        final FileInputStream is = new FileInputStream(sourceFile);

        if (options != null) {
            final Rect bounds = makeRect(maxWidth, maxHeight);
            final int width = bounds.width();
            final int height = bounds.height();

            final int maxSize = width > height ? width : height;
            options.inSampleSize = computeSampleSize(options, maxSize, width * height);
            // Left true, the next decode would again return no bitmap, only bounds.
            options.inJustDecodeBounds = false;
        }
        // The stream is closed after decoding whether or not a bitmap came back.
        image = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    private static Rect makeRect(int width, int height) {
        return new Rect(0, 0, width, height);
    }

    /**
     * Rounds the raw factor from calcSampleSize: values up to 8 go up to the next power of two (3
     * becomes 4, 7 becomes 8), larger ones up to a multiple of 8, so 28 becomes (28+7)/8*8 = 32.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        final int s = calcSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (s <= 8) {
            roundedSize = 1;
            while (roundedSize < s) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (s + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Returns the larger reduction either limit demands: lowerBound brings w*h under
     * maxNumOfPixels, and s counts how often minSideLength fits into the shorter side. A 4000x3000
     * image with limits 128 and 16384 gives lowerBound ceil(sqrt(732.4)) = 28 and s = min(31, 23)
     * = 23, so 28 is returned. With both limits NO_LIMIT the answer is 1.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        final int lowerBound = maxNumOfPixels == NO_LIMIT ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        final int s = minSideLength == NO_LIMIT ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h
                / minSideLength));

        if (s < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == NO_LIMIT) && (minSideLength == NO_LIMIT)) {
            return 1;
        } else if (minSideLength == NO_LIMIT) {
            return lowerBound;
        } else {
            return s;
        }
    }

    /**
     * Decodes at full size in RGB_565, which drops alpha and uses two bytes per pixel. No bounds
     * pass runs, so the dimensions are unset and the sample-size helper yields 1.
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSizeAlt(options, NO_LIMIT, 128 * 128);
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    /**
     * Each pass opens its own stream with openRawResource, because the bounds pass consumes the
     * first. A 200x100 box on a 1600x1200 image gives lowerBound ceil(sqrt(96)) = 10 and s =
     * min(8, 6) = 6, so 10 is returned and rounded to 16.
     */
    public static Bitmap decodeRawScaled(Context context, int resId, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options, maxHeight > maxWidth ? maxHeight : maxWidth, maxHeight * maxWidth);
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
    }

    /**
     * Returns null after printing the stack trace when the file cannot be opened; finally closes
     * the stream on every path that opened it.
     */
    public static Bitmap decodeFile(File file) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        // No bounds pass, so the sample size is 1 and the file decodes at full size, as the callers
        // (crop, share preview, shot squaring) need.
        options.inSampleSize = computeSampleSizeAlt(options, NO_LIMIT, 128 * 128);
        options.inInputShareable = true;

        Bitmap bitmap = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * The list position doubles as the pot index; strengths not loaded yet hold null, so strengths
     * may be loaded in any order. A strength outside 0 to 8 throws from the array lookup.
     */
    public static synchronized Bitmap loadRefreshPot(Context context, int potStrength) {
        Bitmap bitmap = null;
        if (cachedBitmaps.size() > potStrength && cachedBitmaps.get(potStrength) != null) {
            bitmap = cachedBitmaps.get(potStrength);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 keeps the frame's transparency at two bytes per pixel, unlike the RGB_565
            // used by the other decoders here.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSizeAlt(options, NO_LIMIT, 128 * 128);
            bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(refreshPotIds[potStrength]), null,
                    options);
            // Each frame is stored at its own strength's position, so clearCache never recycles the
            // same bitmap twice.
            while (cachedBitmaps.size() <= potStrength) {
                cachedBitmaps.add(null);
            }
            cachedBitmaps.set(potStrength, bitmap);
        }
        return bitmap;
    }

    /**
     * Bitmaps returned earlier by loadRefreshPot must not be drawn after this call; the next
     * loadRefreshPot for a strength decodes its frame again.
     */
    public static synchronized void clearCache() {
        for (Bitmap btmp : cachedBitmaps) {
            if (btmp != null) {
                btmp.recycle();
            }
        }
        cachedBitmaps.clear();
    }

    /**
     * Same rounding as computeSampleSize over calcSampleSizeAlt, which repeats calcSampleSize step
     * for step; the callers here pass NO_LIMIT for the side and 128*128 pixels.
     */
    public static int computeSampleSizeAlt(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        final int s = calcSampleSizeAlt(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (s <= 8) {
            roundedSize = 1;
            while (roundedSize < s) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (s + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int calcSampleSizeAlt(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        final int lowerBound = maxNumOfPixels == NO_LIMIT ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        final int s = minSideLength == NO_LIMIT ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h
                / minSideLength));

        if (s < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == NO_LIMIT) && (minSideLength == NO_LIMIT)) {
            return 1;
        } else if (minSideLength == NO_LIMIT) {
            return lowerBound;
        } else {
            return s;
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Null or empty paths, unreadable
     * files and every other tag value, mirrored ones included, give 0.
     */
    public static int readExifRotation(String absolutePath) {
        int result = 0;
        if (!(absolutePath == null || absolutePath.length() < 1)) {
            try {
                ExifInterface exifReader = new ExifInterface(absolutePath);
                int flip = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (flip) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        result = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        result = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        result = 270;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Returns 0 unless the MediaStore query yields exactly one row. A null cursor or a failed
     * query throws inside the try, is printed and also gives 0; the cursor is closed in finally.
     */
    public static int readOrientationFromUri(Context context, Uri imgUri) {
        int mOrientation = 0;
        Cursor cursorOrientation = null;
        try {
            cursorOrientation = context.getContentResolver()
                    .query(imgUri, new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursorOrientation.getCount() != 1) {
            } else {
                cursorOrientation.moveToFirst();
                mOrientation = cursorOrientation.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorOrientation != null) {
                cursorOrientation.close();
            }
        }

        return mOrientation;
    }

    /**
     * Rotates with filtering, so for 90 or 270 the width and height swap; the original is not
     * recycled here and stays with the caller.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap original) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Round-trips the bitmap through an in-memory PNG and decodes it as RGB_565, so the copy loses
     * alpha; PNG is lossless, so the quality of 50 has no effect.
     */
    private static Bitmap copyBitmapAsPng(Bitmap bmp) {
        ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 50, pngBytes);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(pngBytes.toByteArray()), null, options);
    }

    /**
     * Reduces toward a 1000x1000 box using calcScaleFactor's rounded ratios rather than the
     * power-of-two rounding above.
     */
    public static Bitmap loadThumbnail(String fileName) {
        Bitmap bitmap = decodeScaledFile(fileName, 1000, 1000);
        return bitmap;
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and
     * height.
     *
     * @param filename
     *            The full path of the file to decode
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect
     *         ratio
     */
    public static Bitmap decodeScaledFile(String filename, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // When the file cannot be read, the bounds stay at the decoder's error values, which fail
        // the size test, so the factor stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(filename, options);

        // Calculate inSampleSize
        options.inSampleSize = calcScaleFactor(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Calculate an inSampleSize for use in a
     * {@link BitmapFactory.Options} object when decoding bitmaps using the
     * decode* methods from {@link BitmapFactory}. If the image is larger than
     * the requested size, the rounded ratios of height and width to the
     * requested size are computed and the smaller one is used.
     *
     * @param options
     *            An options object with out* params already populated (run
     *            through a decode* method with inJustDecodeBounds==true
     * @param reqWidth
     *            The requested width of the resulting bitmap
     * @param reqHeight
     *            The requested height of the resulting bitmap
     * @return The calculated inSampleSize value.
     */
    public static int calcScaleFactor(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int photoH = options.outHeight;
        final int photoW = options.outWidth;

        // Determine how much to scale down the image
        int scaleFactor = 1;

        // A 4000x3000 photo with a 1000x1000 request gives a height ratio of 3 and a width ratio
        // of 4, and 3 is kept. Rounding can leave the result above the request: 1400x1200 gives
        // ratios 1 and 1.
        if (photoH > reqHeight || photoW > reqWidth) {
            // Use the smaller of the height and width ratios
            scaleFactor = Math.round((float) photoH / reqHeight);
            final int widthRatio = Math.round((float) photoW / reqWidth);
            if (scaleFactor >= widthRatio) {
                scaleFactor = widthRatio;
            }
        }
        return scaleFactor;
    }

    /**
     * Recycles the view's bitmap, then clears the drawable so the view no longer refers to it; any
     * other holder of that bitmap can no longer use it. Non-bitmap drawables are only cleared, and
     * a null view is ignored.
     */
    public static void recycleImageView(ImageView imgv) {
        if (imgv != null) {
            Bitmap bitmap = null;

            Drawable d = imgv.getDrawable();
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            imgv.setImageDrawable(null);
        }
    }
}
