/*
 * Static helpers for the feedback module: date formatting and comparison, a network time lookup,
 * file creation, bitmap loading at several sample sizes, tag extraction from stored FAQ HTML,
 * parsing of the server's code/data JSON envelope, and mapping of language names to two-letter
 * codes. Each method is independent and keeps no state between calls.
 */
package com.tencent.imsdk.feedback.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * A null date means the current time; a new SimpleDateFormat is built on each call, so this
     * non-thread-safe class is never shared, and the device's default time zone applies.
     */
    public static String translateDate2String(Date date) {
        if (date == null) date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    /**
     * Same null rule, but with a compact 14-digit pattern running from year to second with no
     * separators.
     */
    public static  String dataString(Date date){
        if(date == null) date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }


    /**
     * Returns true only when both strings parse as yyyy-MM-dd HH:mm:ss and time1 is strictly
     * earlier; equal times, or a parse failure in either string, give false after the stack trace
     * is printed.
     */
    public static boolean compareTime(String time1, String time2) {
        //如果想比较日期则写成"yyyy-MM-dd"就可以了
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将字符串形式的时间转化为Date类型的时间
        Date a = null;
        Date b = null;
        try {
            a = sdf.parse(time1);
            b = sdf.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Date类的一个方法，如果a早于b返回true，否则返回false
        return a != null && b != null && a.before(b);
    }

    /**
     * Parses the same pattern but in GMT+8 rather than the device zone, so the instant returned
     * can differ from how compareTime reads the same text; returns null when parsing fails.
     */
    public static Date getDateFromString(String date) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        ft.setTimeZone(timeZone);
        Date m = null;
        try {
            m = ft.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Opens a connection to a fixed web address and takes the time from the response's Date
     * header; URLConnection.getDate gives 0 when that header is missing, which yields the epoch.
     */
    public static Date getDataFromNetwork() {
        URL url = null;
        URLConnection uc = null;
        try {
            url = new URL("http://www.bjtime.cn");
            uc = url.openConnection();
            uc.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long ld = uc.getDate();//取得网站日期时间
        Date date = new Date(ld);//转换为标准时间对象
        System.out.print(date.toString());//显示时间
        return date;
    }

    //create new File of any path
    public static File createNewFile(String path) throws IOException {
        File newFile = null;
        newFile = new File(path);
        // mkdirs is true only when it created the directories, so isDirectory covers parents that
        // already exist; the file is created empty only if it is missing, and the File is returned
        // even when neither condition holds.
        if (newFile.getParentFile().mkdirs() || newFile.getParentFile().isDirectory()) {
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
        }
        return newFile;
    }

    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for about one twentieth of each side, so a 4000×3000 image decodes
            // to roughly 200×150; the decoder may round the factor to a power of two.
            options.inSampleSize = 20;
            bitmap = BitmapFactory.decodeStream(fis, null, options);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) return null;
        Bitmap showBitmap = null;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        try {
            // Passing the bitmap's own width and height makes extractThumbnail return an image the
            // same size as the decoded one, not a smaller one.
            showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showBitmap;
    }

    public static Bitmap getOriginalLocalBitmap(String url) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Same flow as getLocalBitmap with a gentler factor of 10, so an image 4000 pixels
            // wide decodes to about 400.
            options.inSampleSize = 10;
            bitmap = BitmapFactory.decodeStream(fis, null, options);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (bitmap == null) return null;
        Bitmap showBitmap = null;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        try {
            showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showBitmap;
    }

    /**
     * Decodes at half size, then shrinks by one integer factor so the image fits the screen while
     * keeping its aspect ratio.
     */
    public static Bitmap getOriginalLocalBitmap(String url, Activity activity) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            // An out-of-memory error leaves bitmap null; the getWidth call below then throws, the
            // outer catch takes it and null is returned.
            e.printStackTrace();
        }

        Bitmap showBitmap = null;
        int w_scale = 0;
        int h_scale = 0;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int screen_width = dm.widthPixels;
            int screen_height = dm.heightPixels;

            // Integer ratios of image size to screen size, and the larger one becomes the common
            // factor; for example, a decoded 3000×2000 image on a 1080×1920 screen gives 2 and 1,
            // so the factor is 2 and the result is 1500×1000.
            int scale_w = w / screen_width;
            int scale_h = h / screen_height;

            if (scale_w >= scale_h) {
                h_scale = scale_w;
                w_scale = scale_w;
            }
            if (scale_w < scale_h) {
                h_scale = scale_h;
                w_scale = scale_h;
            }
            // images smaller than the screen keep their size
            if (w_scale < 1) {
                h_scale = 1;
                w_scale = 1;
            }

            if (bitmap != null) {
                try {
                    showBitmap = ThumbnailUtils.extractThumbnail(bitmap, w / w_scale, h / h_scale);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Also reached on a zero screen dimension (division by zero) or a null activity, and
            // null is then returned.
            e.printStackTrace();
        }
        return showBitmap;
    }


    /**
     * Joins the file's lines with no separator, then returns the text inside the last
     * <span>...</span> pair; a null path, or a file with no such pair, gives an empty string.
     */
    public static String readContentFromFaq(String path) throws IOException {
        File file = null;
        BufferedReader reader;
        String content = "";
        String temp = "";
        String contentStr = "";
        if (path == null) {
            return contentStr;
        } else if (path != null && path.length() >= 0) {
            file = new File(path);
            reader = new BufferedReader(new FileReader(file));
            while ((temp = reader.readLine()) != null) {
                content += temp;
            }
            reader.close();
        }
        // The match is non-greedy, so "<span>a</span><span>b</span>" yields "a" and then "b"; the
        // later match overwrites contentStr, leaving "b".
        String reg = "<span>(.*?)</span>";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(content);
        while (m.find()) {
            try {
                contentStr = m.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String subjectReg = "<h2>(.*?)</h2>";
        Pattern subjectP = Pattern.compile(subjectReg);
        Matcher subjectM = subjectP.matcher(content);
        while (subjectM.find()) {
            try {
                subjectM.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentStr;
    }

    /**
     * Reads and joins lines like the one-argument form but works for any tag name; returns the
     * last match, or an empty string if there is none.
     */
    public static String readContentFromFaq(String path, String label) throws IOException {
        File file = null;
        BufferedReader reader;
        String content = "";
        String temp = "";
        String regContent = "";
        if (path == null) {
            return regContent;
        } else if (path != null && path.length() >= 0) {
            file = new File(path);
            reader = new BufferedReader(new FileReader(file));
            while ((temp = reader.readLine()) != null) {
                content += temp;
            }
            reader.close();
        }
        // The label goes into the pattern unescaped, so characters such as '.' or '+' in it act as
        // regex syntax; the label "h2" builds <h2>(.*?)</h2>.
        String reg = "<" + label + ">(.*?)</" + label + ">";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(content);
        while (m.find()) {
            try {
                regContent = m.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return regContent;
    }

    /**
     * Decodes the bytes as UTF-8, logs the whole body, and returns the data array only when the
     * code field is 0; any other code gives null.
     */
    public static JSONArray headerParse(byte[] buffer) throws UnsupportedEncodingException, JSONException {
        String resultData = new String(buffer, "UTF-8");
        IMLogger.d("resultData:" + resultData);
        JSONObject jsonObject = new JSONObject(resultData);
        if (jsonObject == null) {
            return null;
        }
        // getInt and getJSONArray throw JSONException when code is missing or data is not an
        // array, so in those cases callers see an exception rather than null.
        int code = jsonObject.getInt("code");
        if (0 != code) {
            return null;
        }
        JSONArray dataJsonObject = jsonObject.getJSONArray("data");
        return dataJsonObject;
    }

    /**
     * String form of the same check: code must be 0 and data must be an array.
     */
    public static JSONArray headerParse(final String resultData) throws UnsupportedEncodingException, JSONException {
        IMLogger.d("resultData:" + resultData);
        JSONObject jsonObject = new JSONObject(resultData);
        if (jsonObject == null) {
            return null;
        }
        int code = jsonObject.getInt("code");
        if (0 != code) {
            return null;
        }
        JSONArray dataJsonObject = jsonObject.getJSONArray("data");
        return dataJsonObject;
    }

    /**
     * Case-insensitive lookup by English language name or two-letter code; "French" or "FR" gives
     * "fr", while an unlisted value such as "ja" falls back to "en". A null argument throws
     * NullPointerException at the first toLowerCase call.
     */
    public static String changeLanguage(String srcLanguage) {
        String destLanguage = "en";
        if (srcLanguage.toLowerCase().equals("chinese") || (srcLanguage.toLowerCase().equals("zh"))) {
            destLanguage = "zh";
        } else if (srcLanguage.toLowerCase().equals("english") || (srcLanguage.toLowerCase().equals("en"))) {
            destLanguage = "en";
        } else if (srcLanguage.toLowerCase().equals("dutch") || (srcLanguage.toLowerCase().equals("nl"))) {
            destLanguage = "nl";
        } else if (srcLanguage.toLowerCase().equals("french") || (srcLanguage.toLowerCase().equals("fr"))) {
            destLanguage = "fr";
        } else if (srcLanguage.toLowerCase().equals("german") || (srcLanguage.toLowerCase().equals("de"))) {
            destLanguage = "de";
        } else if (srcLanguage.toLowerCase().equals("italian") || (srcLanguage.toLowerCase().equals("it"))) {
            destLanguage = "it";
        } else if (srcLanguage.toLowerCase().equals("portuguese") || (srcLanguage.toLowerCase().equals("pt"))) {
            destLanguage = "pt";
        } else if (srcLanguage.toLowerCase().equals("russian") || (srcLanguage.toLowerCase().equals("ru"))) {
            destLanguage = "ru";
        } else if (srcLanguage.toLowerCase().equals("spanish") || (srcLanguage.toLowerCase().equals("es"))) {
            destLanguage = "es";
        } else if (srcLanguage.toLowerCase().equals("turkish") || (srcLanguage.toLowerCase().equals("tr"))) {
            destLanguage = "tr";
        } else if (srcLanguage.toLowerCase().equals("vietnamese") || (srcLanguage.toLowerCase().equals("vi"))) {
            destLanguage = "vi";
        }
        return destLanguage;
    }
}
