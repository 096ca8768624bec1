/*
 * Opens one shared SQLite recipe database, unpacking it from a zipped raw resource on first use.
 * getDatabase serialises callers on LOCK and runs prepareDatabase whenever the singleton's
 * database is still null, so a failed open is tried again on the next call. prepareDatabase reads
 * a preference flag naming where an earlier extraction finished and reuses that file if it still
 * exists. Otherwise it extracts to app-internal storage, then to the external directory, and
 * finally opens the chosen file read-write.
 */
package com.caltarel.meishi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class DatabaseHelper2 {
    
    private static DatabaseHelper2 instance = null;
    
    /**
     * Guards the check-then-prepare in getDatabase so two threads cannot extract or open the file
     * at once; prepareDatabase itself takes no lock, so calling it directly bypasses this.
     */
    static Object LOCK = new Object();
    
    private DatabaseHelper2() {
    }
    
    // 单例模式类
    public static synchronized DatabaseHelper2 getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper2();
        }
        return instance;
    }
    
    private SQLiteDatabase database;
    
    public static SQLiteDatabase getDatabase(Context context) {
        synchronized (LOCK) {
            if (getInstance().database == null)
                prepareDatabase(context);
            return getInstance().database;
        }
    }
    
    /**
     * Records where the unpacked file lives: "in" for internal, "out" for external, or empty while
     * no complete copy is known. commit() writes synchronously, so the flag is stored before
     * extraction goes on.
     */
    private static void saveFlag(Context context, String loc) {
        context.getSharedPreferences("FlagDbFileWriteOK", Context.MODE_PRIVATE)
                .edit().putString("DbFileWriteOK", loc).commit();
    }
    
    private static String readFlag(Context context) {
        return context.getSharedPreferences("FlagDbFileWriteOK",
                Context.MODE_PRIVATE).getString("DbFileWriteOK", "");
    }
    
    public static void prepareDatabase(Context context) {
        // 表示是否需要释放压缩的数据库文件
        boolean flag = true;
        
        String dbPath = null;
        
        // 内存存放路径
        StringBuilder sb = new StringBuilder(context.getFilesDir()
                .getAbsolutePath());
        sb.append("/");
        sb.append("meishij8.db");
        String dbPathInternal = sb.toString();
        File dbFileInternal = new File(dbPathInternal);
        
        // SD卡存放路径
        sb = new StringBuilder(AppConstants.externalMeishijDir);
        sb.append("meishij8.db");
        String dbPathExternal = sb.toString();
        File dbFileExternal = new File(dbPathExternal);
        
        // An empty flag forces extraction; "in" or "out" reuses the file only if it still exists,
        // e.g. flag "out" with the external file deleted sets flag true and re-extracts. Any other
        // stored value skips extraction and leaves dbPath null.
        String flagStr = readFlag(context);
        
        if (flagStr == null || TextUtils.isEmpty(flagStr)) {
            flag = true;
        }
        else if (flagStr.equals("in")) {
            if (dbFileInternal.exists()) {
                flag = false;
                dbPath = dbPathInternal;
            }
            else {
                flag = true;
            }
        }
        else if (flagStr.equals("out")) {
            if (dbFileExternal.exists()) {
                flag = false;
                dbPath = dbPathExternal;
            }
            else {
                flag = true;
            }
        }
        else {
            flag = false;
        }
        
        if (flag) {
            try {
                // Clearing the flag first means an extraction cut short leaves an empty flag, so
                // the next run extracts again instead of reusing a partial file.
                saveFlag(context, "");
                // 首先把database数据库准备好
                if (StorageUtils.dataAvailableBytes() > 7056384L) {
                    // 解压出数据文件到内存
                    InputStream is = context.getResources().openRawResource(R.raw.meishi);
                    // Every zip entry is written to the same path, so each one overwrites the last
                    // and only the final entry's bytes remain.
                    ZipInputStream zipInput = new ZipInputStream(is);
                    while (zipInput.getNextEntry() != null) {
                        FileOutputStream fos = new FileOutputStream(dbPathInternal);
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = zipInput.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                        fos.close();
                    }
                    zipInput.close();
                    is.close();
                    
                    // Reached only after all streams close without an IOException, marking the
                    // internal copy as complete.
                    saveFlag(context, "in");
                    
                    dbPath = dbPathInternal;
                    flag = false;
                }
                else {
                    flag = true;
                }
            } catch (FileNotFoundException e) {
                // A failure here leaves flag true, so the external copy is tried next.
                e.printStackTrace();
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
                flag = true;
            }
            
            if (flag) {
                try {
                    saveFlag(context, "");
                    // 解压出数据文件到SD卡
                    File dbFileDir = new File(AppConstants.externalMeishijDir);
                    if (!dbFileDir.exists()) {
                        dbFileDir.mkdir();
                    }
                    if (StorageUtils.externalAvailableBytes() > 7056384L) {
                        // 解压出数据文件到SD卡
                        InputStream is = context.getResources().openRawResource(R.raw.meishi);
                        ZipInputStream zipInput = new ZipInputStream(is);
                        while (zipInput.getNextEntry() != null) {
                            FileOutputStream fos = new FileOutputStream(dbPathExternal);
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            while ((count = zipInput.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                            fos.flush();
                            fos.close();
                        }
                        zipInput.close();
                        is.close();
                        
                        saveFlag(context, "out");
                        
                        // If space is short or an exception occurs here, dbPath stays null and the
                        // flag stays empty.
                        dbPath = dbPathExternal;
                    }
                    else {
                        // 存储空间不足,无法使用SQLite数据库
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        try {
            // With a null dbPath the open fails, the exception is caught and database stays null,
            // so getDatabase returns null until a later call succeeds.
            getInstance().database = SQLiteDatabase.openDatabase(
                    dbPath,
                    null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }
    
}
