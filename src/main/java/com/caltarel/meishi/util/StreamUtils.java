/*
 * Null-tolerant stream helpers: one closes a stream and prints any IOException instead of throwing
 * it, the other reads a text stream into one string.
 */
package com.caltarel.meishi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流工具类
 */
public class StreamUtils {

    /**
     * 关闭流，避免空指针
     * 
     * @param stream
     */
    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取流中的字符串
     * 
     * @param is
     * @return
     */
    public static String readStreamToString(InputStream is) {
        // Null for a null stream or any read error, never partial text. Lines are joined with
        // their line breaks dropped and decoded in the platform charset. The stream stays open for
        // the caller to close, for example with closeQuietly.
        String ret = null;
        try {
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line = new String("");
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                ret = sb.toString();
            }
        }
        catch (Exception e) {

        }
        return ret;
    }

}
