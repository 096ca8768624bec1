/*
 * Helpers for app file storage: unpacking downloaded archives, reading files into strings,
 * deleting files and measuring free and total space. extractAndImportArchive opens a zip under the
 * app's Temp/down folder and writes its JPG and PNG entries into the image cache directory. It
 * remembers the .db entry and extracts it into Temp/db only after the loop. importDatabase then
 * opens that file and copyRecipeRows copies every row of its recipe table into the database from
 * DatabaseHelper2; afterwards the temporary database and the archive are deleted. The remaining
 * static methods stand alone and share no state.
 */
package com.caltarel.meishi.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.database.DatabaseHelper2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class StorageUtils
{
    private static final String THUMBS_DB_NAME = "Thumbs.db";
    private static final String DB_EXT = ".db";
    private static final String JPG_EXT = ".jpg";
    private static final String PNG_EXT = ".png";

    /**
     * Receives entry counts while an archive is unpacked, then (total, total) once the database
     * has been imported, and (-1, -1) when an IOException or other exception stops the work.
     */
    public interface ProgressListener
    {
        void onProgress(int current, int total);
    }

    /**
     * Returns true only when the archive exists and every step ran without an exception. The url
     * is a file name inside Temp/down, not a network address. No progress call is made for the
     * last entry, so the (total, total) call comes only after a database entry has been imported.
     */
    public boolean extractAndImportArchive(Context context, String url, ProgressListener listener)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }

        File zipFile = null;

        try
        {
            zipFile = new File(AppConstants.APP_ROOT_PATH + "Temp/down/", url);
            if (!zipFile.exists())
            {
                return false;
            }
            ZipFile zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entrys = zip.entries();
            // The total counts every entry, directories included, so progress can jump over
            // skipped entries.
            int sumCount = zip.size();
            int curCount = 0;
            String dbracPath = null;
            ZipEntry dbEntry = null;
            while (entrys.hasMoreElements())
            {
                ++curCount;

                if (null != listener)
                {
                    if (curCount != sumCount)
                    {
                        listener.onProgress(curCount, sumCount);
                    }
                }

                ZipEntry entry = (ZipEntry)entrys.nextElement();
                String name = entry.getName();
                // Directory entries are skipped. Any name ending in Thumbs.db is skipped too, so
                // it can never be taken for the database entry.
                if (!name.endsWith("/"))
                {
                    if (!name.endsWith(THUMBS_DB_NAME))
                    {
                        String path = null;
                        path = AppConstants.APP_ROOT_PATH + "Temp/down/";
                        // Derives a flat name under Temp/down. "pack/data/recipes.db" becomes
                        // "Temp/down/pack_recipes.db", "pack/img/a1.jpg" becomes
                        // "Temp/down/a1.jpg", and a top-level "x.png" stays "Temp/down/x.png".
                        // Nothing is written at this path; only its name is used below.
                        int index = name.indexOf("/");
                        if (index != -1)
                        {
                            if (name.endsWith(".db"))
                            {
                                path = path + name.substring(0, index) + '_';
                                path = path + name.substring(name.lastIndexOf('/') + 1);
                            }
                            else
                            {
                                path = path + name.substring(name.lastIndexOf('/') + 1);
                            }
                        }
                        else
                        {
                            path = path + name;
                        }
                        // The database entry is only remembered here. If the archive holds several
                        // .db entries, the last one seen is the one imported.
                        if (path.endsWith(".db"))
                        {
                            dbEntry = entry;
                            dbracPath = path;
                            continue;
                        }
                        else if (path.endsWith(JPG_EXT) || path.endsWith(PNG_EXT))
                        {
                            // Keeps only the base name, so "Temp/down/a1.jpg" is stored as cache
                            // file "a1". A JPG and a PNG with the same base name therefore
                            // overwrite each other.
                            String cutPath = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            File cacheFile = new File(ImageCacheHelper.cacheDir, cutPath);
                            FileOutputStream out = new FileOutputStream(cacheFile);
                            InputStream in = zip.getInputStream(entry);
                            byte[] buffer = new byte[1024];
                            // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                            int c = in.read(buffer);
                            while (c > 0)
                            {
                                out.write(buffer, 0, c);
                                c = in.read(buffer);
                            }
                            out.flush();
                            out.close();
                            in.close();
                        }
                    }
                }
            }

            // Runs after every image has been written, and only when a database entry was found.
            // An archive with images alone still returns true without a final progress call.
            if (null != dbEntry && null != dbracPath)
            {
                String dbTempPath = AppConstants.APP_ROOT_PATH + "Temp/db/";
                File dbTempDir = new File(dbTempPath);
                if (!dbTempDir.exists())
                {
                    dbTempDir.mkdirs();
                }
                // The file name joins the archive name with the flattened entry name. With url
                // "pack.zip" and "…/pack_recipes.db" this gives "Temp/db/pack.zippack_recipes.db".
                dbTempPath = AppConstants.APP_ROOT_PATH + "Temp/db/" + url + dbracPath.substring(dbracPath.lastIndexOf("/") + 1);
                FileOutputStream out = new FileOutputStream(dbTempPath);
                InputStream in = zip.getInputStream(dbEntry);
                byte[] buffer = new byte[1024];
                int c = in.read(buffer);
                while (c > 0)
                {
                    out.write(buffer, 0, c);
                    c = in.read(buffer);
                }
                out.flush();
                out.close();
                in.close();
                // importDatabase deletes this temporary file when it is done.
                importDatabase(context, dbTempPath);
                if (null != listener)
                {
                    listener.onProgress(sumCount, sumCount);
                }
            }

            // On success the archive is deleted, and the extracted images stay in the cache
            // directory.
            zip.close();
            zipFile.delete();
            return true;
        }
        catch (FileNotFoundException exp)
        {
            // In this branch the archive is kept and no (-1, -1) progress is sent, unlike the two
            // handlers below.
            exp.printStackTrace();
        }
        catch (IOException exp)
        {
            exp.printStackTrace();
            if (null != zipFile)
            {
                zipFile.delete();
            }

            if (null != listener)
            {
                listener.onProgress(-1, -1);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            if (null != zipFile)
            {
                zipFile.delete();
            }

            if (null != listener)
            {
                listener.onProgress(-1, -1);
            }
        }
        return false;
    }

    /**
     * Does nothing if the extracted file is missing. The file is opened without localized
     * collators. It is closed and deleted after the copy, while the app database from
     * DatabaseHelper2 stays open.
     */
    private void importDatabase(Context context, String dbTempPath)
    {
        File dbFile = new File(dbTempPath);
        if (dbFile.exists())
        {
            SQLiteDatabase tempDb = SQLiteDatabase.openDatabase(dbTempPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            SQLiteDatabase recipeDb = DatabaseHelper2.getDatabase(context);
            copyRecipeRows(tempDb, recipeDb);

            tempDb.close();
            dbFile.delete();
        }
    }

    /**
     * Reads every row of the archive's recipe table and writes it with replace. A row whose key
     * already exists in the app database overwrites the stored row instead of failing as a
     * duplicate. The columns in the first block are read with no guard, so the archive's table
     * must have all of them.
     */
    private void copyRecipeRows(SQLiteDatabase tempDb, SQLiteDatabase recipeDb)
    {
        if (tempDb == null || recipeDb == null)
        {
            return;
        }

        Cursor c = tempDb.rawQuery("select * from recipe", null);
        if (c != null)
        {
            int count = 0;
            while (c.moveToNext())
            {
                ContentValues values = new ContentValues();
                values.put("id", c.getString(c.getColumnIndex("id")));
                values.put("title", c.getString(c.getColumnIndex("title")));
                values.put("onclick", c.getString(c.getColumnIndex("onclick")));
                values.put("href", c.getString(c.getColumnIndex("href")));
                values.put("classname", c.getString(c.getColumnIndex("classname")));
                values.put("bclassname", c.getString(c.getColumnIndex("bclassname")));
                values.put("fclassname", c.getString(c.getColumnIndex("fclassname")));
                values.put("kouwei", c.getString(c.getColumnIndex("kouwei")));
                values.put("gongyi", c.getString(c.getColumnIndex("gongyi")));
                values.put("make_time", c.getString(c.getColumnIndex("make_time")));
                values.put("make_time_num", c.getString(c.getColumnIndex("make_time_num")));
                values.put("make_diff", c.getString(c.getColumnIndex("make_diff")));
                values.put("make_pretime", c.getString(c.getColumnIndex("make_pretime")));
                values.put("make_amount", c.getString(c.getColumnIndex("make_amount")));
                values.put("step", c.getString(c.getColumnIndex("step")));
                values.put("titlepic", c.getString(c.getColumnIndex("titlepic")));
                values.put("smalltext", c.getString(c.getColumnIndex("smalltext")));
                values.put("is_recipe", c.getString(c.getColumnIndex("is_recipe")));
                values.put("author", c.getString(c.getColumnIndex("author")));
                values.put("newsphoto", c.getString(c.getColumnIndex("newsphoto")));
                // This is the only column read as an int. All the others are copied as strings.
                values.put("newsphoto_h", c.getInt(c.getColumnIndex("newsphoto_h")));
                values.put("liaos", c.getString(c.getColumnIndex("liaos")));
                values.put("zuofa", c.getString(c.getColumnIndex("zuofa")));
                values.put("tips", c.getString(c.getColumnIndex("tips")));
                values.put("yyxx", c.getString(c.getColumnIndex("yyxx")));
                values.put("video", c.getString(c.getColumnIndex("video")));
                values.put("kitchen_ware", c.getString(c.getColumnIndex("kitchen_ware")));
                values.put("lastdotime", c.getString(c.getColumnIndex("lastdotime")));
                values.put("rate", c.getString(c.getColumnIndex("rate")));

                // If one of these columns is missing, the values put before it are kept and the
                // rest are skipped. For example, with share_num absent, share_image_url,
                // share_image_url_p and comment_num are written, and share_num and fav_num are
                // not.
                try
                {
                    values.put("share_image_url", c.getString(c.getColumnIndex("share_image_url")));
                    values.put("share_image_url_p", c.getString(c.getColumnIndex("share_image_url_p")));
                    values.put("comment_num", c.getString(c.getColumnIndex("comment_num")));
                    values.put("share_num", c.getString(c.getColumnIndex("share_num")));
                    values.put("fav_num", c.getString(c.getColumnIndex("fav_num")));
                }
                catch (Exception exp)
                {
                    // These columns may be absent from the archive's table
                }

                // replace returns -1 when the write fails. That row is skipped and the loop
                // carries on with the next one.
                if (-1 != recipeDb.replace("recipe", null, values))
                {
                    ++count;
                }
            }
            c.close();
        }
    }

    public static boolean exists2(String fullFilename)
    {
        File file = new File(fullFilename);
        return file.exists();
    }

    /**
     * Returns false when nothing exists at the path. Otherwise it returns the result of
     * deleteRecursive.
     */
    public static boolean deletePath(String filename)
    {
        File path = new File(filename);
        if (path.exists())
        {
            return deleteRecursive(path);
        }
        return false;
    }

    /**
     * Reads the whole file into memory and decodes it with the platform default charset. The
     * DataOutputStream only passes the bytes through. A missing file or a read error gives an
     * empty string.
     */
    public static String readFile(String filePath)
    {
        String data = "";
        if (exists2(filePath))
        {
            try
            {
                FileInputStream in = new FileInputStream(new File(filePath));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream dataout = new DataOutputStream(out);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = in.read(buffer)) != -1)
                {
                    dataout.write(buffer, 0, count);
                }
                dataout.flush();
                data = out.toString();
                in.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Same as readFile but for a file in the APK assets. A missing asset or a read error gives an
     * empty string.
     */
    public static String readAsset(Context applicationContext, String filePath)
    {
        String data = "";
        try
        {
            InputStream in = applicationContext.getAssets().open(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataout = new DataOutputStream(out);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = in.read(buffer)) != -1)
            {
                dataout.write(buffer, 0, count);
            }
            dataout.flush();
            data = out.toString();
            in.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns only whether the top-level path was removed. A directory whose child could not be
     * deleted is still non-empty, so its own delete returns false.
     */
    public static boolean deleteRecursive(File path)
    {
        boolean result = false;

        if (path != null && path.isDirectory())
        {
            // The contents are deleted, up to the first entry that fails; then the directory itself is removed
            for (String node : path.list())
            {
                if (!deleteRecursive(new File(path, node)))
                {
                    break;
                }
            }
            return path.delete();
        }

        if (path != null)
        {
            result = path.delete();
        }
        return result;
    }

    /**
     * Deletes only the direct children of the directory whose names are not in exceptSet, and
     * keeps the directory itself. It stops and returns false at the first child that cannot be
     * deleted, which includes any non-empty subdirectory. A null listing is treated as success. A
     * plain file is deleted itself.
     */
    public static boolean deleteExcept(File path, Set<String> exceptSet)
    {
        boolean result = false;
        if (path != null && path.isDirectory())
        {
            File[] files = path.listFiles(new ExcludeNameFilter(exceptSet));
            if (null == files)
            {
                return true;
            }

            int count = files.length;
            for (int i = 0; i < count; ++i)
            {
                File f = files[i];
                if (null != f && !f.delete())
                {
                    return result;
                }
            }
            return true;
        }
        else if (path != null)
        {
            result = path.delete();
        }
        return result;
    }

    /**
     * Accepts every name not found in the given set, so listFiles returns only the files that may
     * be deleted.
     */
    static class ExcludeNameFilter implements FilenameFilter
    {
        Set<String> excludedNames;

        public ExcludeNameFilter(Set<String> excludeNames)
        {
            this.excludedNames = excludeNames;
        }

        @Override
        public boolean accept(File dir, String name)
        {
            return !excludedNames.contains(name);
        }
    }

    /**
     * Counts bytes by reading the whole file in 512-byte chunks. A missing or unreadable file
     * returns 0, and an error partway through returns the bytes counted so far.
     */
    public static long fileSize(String fullFilename)
    {
        int file_size = 0;
        byte[] temp = new byte[512];
        int size = 0;
        try
        {
            File f = new File(fullFilename);
            FileInputStream input = new FileInputStream(f);
            while ((size = input.read(temp)) != -1)
            {
                file_size += size;
            }
            input.close();
        }
        catch (Exception e)
        {

        }
        return file_size;
    }

    public static boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * With no card mounted the parent is null, so the path is resolved on its own. The result is
     * true when the directory is newly created. An existing directory gives true only when the
     * card is mounted; for example, with no card and an existing directory the result is false.
     */
    public static boolean createExternalDir(String path)
    {
        boolean isSdExist = isSdCardMounted();
        boolean mkDir = false;
        File standDir = null;

        if (isSdExist)
        {
            standDir = Environment.getExternalStorageDirectory();
        }

        File newDir = new File(standDir, path);
        if (!newDir.exists())
        {
            mkDir = newDir.mkdirs();
        }
        else
        {
            mkDir = isSdExist;
        }
        return mkDir;
    }

    /**
     * Uses the external storage root when it is mounted. Otherwise it uses the internal files
     * directory of the application instance.
     */
    public static String getStorageRoot()
    {
        boolean sdcardMounted = isSdCardMounted();
        String state;
        if (sdcardMounted)
        {
            state = Environment.getExternalStorageDirectory().getPath();
        }
        else
        {
            Context applicationContext = UILApplication.getInstance();
            state = applicationContext.getFilesDir().getPath();
        }
        return state;
    }

    public static String resolvePath(String path)
    {
        return null;
    }

    /**
     * Line separators are dropped, so a resource holding "a\nb" returns "ab". On an error it shows
     * a long toast and returns the text read up to that point, which can be empty.
     */
    public static String readRawText(Context context, int rawResId)
    {
        InputStream isr = null;
        BufferedReader reader = null;
        Resources r = context.getResources();

        StringBuffer sb = new StringBuffer();
        sb.append("");
        try
        {
            isr = r.openRawResource(rawResId);
            reader = new BufferedReader(new InputStreamReader(isr, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (Resources.NotFoundException e)
        {
            Toast.makeText(context, "文本文件不存在", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            Toast.makeText(context, "文本编码出现异常", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Toast.makeText(context, "文件读取错误", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (null != isr)
                {
                    isr.close();
                }
                if (null != reader)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Multiplies the available block count, held in the local named blockSize, by the block size
     * as longs. For example, 1000 blocks of 4096 bytes give 4,096,000 bytes. restat refreshes the
     * figures for the path.
     */
    private static long availableBytes(String path)
    {
        StatFs fs = new StatFs(path);
        fs.restat(path);
        long blockSize = fs.getAvailableBlocks();
        return blockSize * fs.getBlockSize();
    }

    private static long totalBytes(String path)
    {
        StatFs fs = new StatFs(path);
        fs.restat(path);
        long blockSize = fs.getBlockCount();
        return blockSize * fs.getBlockSize();
    }

    /**
     * Returns 0 when external storage is not mounted, so callers cannot tell that case from a full
     * card.
     */
    public static long externalAvailableBytes()
    {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? availableBytes(Environment
                .getExternalStorageDirectory().toString()) : 0;
    }

    public static long dataAvailableBytes()
    {
        return availableBytes("/data");
    }

    /**
     * Compares the current length of the file at path, which is 0 if the file is missing, against
     * the free space on the volume chosen by the path prefix. Paths starting with /sdcard or
     * /mnt/sdcard use external storage; everything else uses /data. For example, a 5 MB file under
     * /sdcard with 3 MB free gives false. Equal sizes also give false.
     */
    public static boolean hasEnoughSpace(String path)
    {
        long size = new File(path).length();
        if (path.startsWith("/sdcard") || path.startsWith("/mnt/sdcard"))
        {

            return externalAvailableBytes() > size;
        }
        return dataAvailableBytes() > size;
    }

    /**
     * Returns 0 when external storage is not mounted. Otherwise it returns the total block count
     * times the block size.
     */
    public static long externalTotalBytes()
    {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? totalBytes(Environment
                .getExternalStorageDirectory().toString()) : 0;
    }

    public static long dataTotalBytes()
    {
        return totalBytes("/data");
    }

}
