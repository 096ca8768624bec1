/*
 * Reads bundled files from the app's assets folder through the context's AssetManager. It turns
 * them into text, a Drawable, ImageView content or a copy on disk. Each method opens its own asset
 * stream and shares no state with the others. Failures are logged through LogUtils and replaced by
 * a fallback result (empty text, false, null, no change or no file) rather than thrown.
 * copyDatabaseFromAssets writes only while no database file exists, so it takes effect only if it
 * runs before anything else creates that file.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class AssetUtils {
    /**
     * Decodes the whole asset as UTF-8 into one string. Any exception logs the asset name and
     * returns "", so a missing asset looks the same to the caller as an empty one.
     */
    public static String readAssetText(Context context, String fileName) {
        String sReturn = "";
        try {
            InputStream is = context.getResources().getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);

            sReturn = EncodingUtils.getString(buffer, "UTF-8");
            is.close();
        }
        catch (Exception e) {
            LogUtils.error("Assert:" + fileName);
            LogUtils.printException(e);
        }

        return sReturn;
    }

    /**
     * Copies the asset byte for byte to fileFullPath; FileOutputStream creates or truncates the
     * target. Returns true only when the whole copy finished, and false on any exception.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String fileFullPath) {
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(fileFullPath);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the asset, and each pass writes only the bytes it
            // actually read.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Reached only when the loop ends without an exception, so an exception part-way
            // through leaves the result false.
            success = true;
        }
        catch (Exception e) {
            LogUtils.printException(e);
        }
        finally {
            // Each stream is closed on its own and close errors are ignored, so a failing close on
            // one stream does not stop the other from being closed.
            if (null != in) {
                try {
                    in.close();
                }
                catch (Exception e1) {
                }
            }

            if (null != out) {
                try {
                    out.close();
                }
                catch (Exception e2) {
                }
            }
        }

        return success;
    }

    /**
     * 从资源文件(assets)中加载图片
     * 
     * @param mContext
     * @param assetName
     * @return Drawable
     */
    public static Drawable loadAssetDrawable(Context mContext, String assetName) {
        // Returns null when the asset cannot be opened or decoded; the asset name is logged first.
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = mContext.getResources().getAssets().open(assetName);
            drawable = Drawable.createFromStream(is, null);

        }
        catch (IOException e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }
        catch (OutOfMemoryError e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }
        catch (Exception e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }

        return drawable;
    }

    /**
     * 从资源文件(assets)中加载图片并设置到ImageView
     * 
     * @param mContext
     * @param imageView
     * @param assetName
     */
    public static void setAssetImage(Context mContext, ImageView imageView, String assetName) {
        InputStream is = null;
        try {
            // The image is set only when mContext is non-null and com.yixia.a.b.d.b returns false
            // for assetName; otherwise the ImageView keeps its current content. A null imageView
            // raises NullPointerException, which the generic catch logs.
            if (mContext != null && !com.yixia.a.b.d.b(assetName)) {
                is = mContext.getResources().getAssets().open(assetName);
                imageView.setImageDrawable(Drawable.createFromStream(is, null));
            }
        }
        catch (IOException e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }
        catch (OutOfMemoryError e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }
        catch (Exception e) {
            if (null != e) {
                LogUtils.error("Assert:" + assetName);
                LogUtils.printException(e);
            }
        }
    }

    /**
     * 将assets目录下的打包了的指定数据库复制到应用的数据库路径
     * 
     * @param context
     * @param dbName
     */
    public static void copyDatabaseFromAssets(Context context, String dbName) {
        if (null != context) {
            File dbFile = context.getDatabasePath(dbName);

            // An existing database file is never overwritten, so a changed asset does not reach a
            // device that already has a copy.
            if (!dbFile.exists()) {
                if (!dbFile.getParentFile().exists()) {
                    // mkdir creates only one level, the database directory under the app's data
                    // folder.
                    dbFile.getParentFile().mkdir();
                }

                try {
                    InputStream is = context.getAssets().open(dbName);
                    OutputStream os = new FileOutputStream(dbFile.getAbsolutePath());

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }

                    is.close();
                    os.close();
                    LogUtils.debug("Database copy successed! " + dbFile.getPath());
                }
                catch (Exception e) {
                    LogUtils.printException(e);
                    // Deleting the partly written file keeps the exists() check false, so the next
                    // call copies again instead of keeping a broken database.
                    dbFile.delete();
                }
            }
        }
    }
}
