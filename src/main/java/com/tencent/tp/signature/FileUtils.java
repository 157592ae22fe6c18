package com.tencent.tp.signature;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

  public FileUtils() {
  }

  /**
   * 获取 tmp 文件所在的目录路径。
   * @param context 上下文
   * @return 目录路径
   */
  public static String getTempDirPath(Context context) {
    // The "tmp" file need not exist; its parent is the files directory itself, e.g.
    // ".../files/tmp" gives ".../files".
    String path = getFilePathOrNull(context, "tmp");

    return (path != null) ? getParentPath(path) : null;
  }

  /**
   * 获取指定文件名的文件路径。
   * @param context 上下文
   * @param fileName 文件名
   * @return 路径
   * @throws IOException 异常
   */
  public static String getFilePath(Context context, String fileName)
      throws IOException {
    return new File(context.getFilesDir(), fileName).getAbsolutePath();
  }

  /**
   * 移动文件。
   * @param fromFilePath 原始文件路径
   * @param toFilePath 目标文件路径
   * @throws IOException 异常
   */
  public static void moveFile(String fromFilePath, String toFilePath)
      throws IOException {
    File fromFile = new File(fromFilePath);
    File toFile = new File(toFilePath);

    // Any existing target is removed first; the results of delete and renameTo are not checked, so
    // this method never reports failure.
    if (toFile.exists()) {
      toFile.delete();
    }

    fromFile.renameTo(toFile);
  }

  /**
   * 判断是否存在文件。
   * @param path 文件路径
   * @return true 表示存在
   * @throws IOException 异常
   */
  public static boolean fileExists(String path) throws IOException {
    File file = new File(path);
    return file.exists();
  }

  /**
   * 判断是否指定尺寸的文件。
   * @param path 文件路径
   * @param expectedSize 期望的尺寸，单位：字节
   * @return true 表示是
   * @throws IOException 异常
   */
  public static boolean isFileOfSize(String path, int expectedSize)
      throws IOException {
    boolean result = false;

    // Sizes below 1 always give false, so an empty file never matches.
    if (expectedSize >= 1) {
      File file = new File(path);

      if (file.exists() && (file.length() == expectedSize)) {
        result = true;
      }
    }

    return result;
  }

  /**
   * 获取指定文件名的文件路径。
   * @param context 上下文
   * @param fileName 文件名
   * @return 文件路径
   */
  public static String getFilePathOrNull(Context context, String fileName) {
    String path = null;

    try {
      path = getFilePath(context, fileName);
    } catch (IOException e) {
    }

    return path;
  }

  /**
   * 获取上一级 目录路径。
   * @param path 路径
   * @return 上一级 目录路径
   */
  public static String getParentPath(String path) {
    // Only "/" counts as a separator: "/a/b" gives "/a", "/a" gives "", and "name" is returned
    // unchanged.
    int lastIndex = path.lastIndexOf("/");

    return ((lastIndex > -1) ? path.substring(0, lastIndex) : path);
  }

  /**
   * 判断外部存储是否加载。
   * @param context 上下文
   * @return true 表示是
   */
  public static boolean isExternalStorageMounted(Context context) {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

  }

  /**
   * 获取外部存储路径。
   * @param context 上下文
   * @return 路径
   * @throws IOException 异常
   */
  public static String getExternalStoragePath(Context context) throws IOException {
    return (isExternalStorageMounted(context)) ? Environment.getExternalStorageDirectory().getPath() : null;
  }

  /**
   * 获取外部或者内部某文件名的路径。
   * @param context 上下文
   * @param fileName 文件名
   * @return 路径
   * @throws IOException 异常
   */
  public static String getExternalOrInternalPath(Context context,
                                                 String fileName) throws IOException { //表示过程存在异常，则抛出异常
    // When external storage is mounted, the name is placed at the storage root, e.g.
    // "<root>/fileName"; otherwise it goes under the files directory.
    return !isExternalStorageMounted(context) ?
        getFilePath(context, fileName) :
        Environment.getExternalStorageDirectory().getPath() + "/" + fileName;
  }

  /**
   * 获取指定路径的文件名。
   * @param path 路径
   * @return 文件名
   */
  public static String getFileName(String path) {
    String fileName = path;
    // "a/b.txt" gives "b.txt"; a path ending in "/" gives "".
    int lastIndex = fileName.lastIndexOf("/");
    if (lastIndex > -1) { //找到这种情况，才能只返回文件名，否则直接将整个 path 返还回去
      fileName = fileName.substring(lastIndex + 1, fileName.length()); //这个是去除/～最后名截取
    }

    return fileName;
  }


  /**
   * 创建所有上一级文件夹目录。
   * @param path 文件路径，路径包含路径和文件名
   * @throws IOException 异常
   */
  public static void createParentDirs(String path) throws IOException {
    // For "dir/sub/f.txt" this creates "dir/sub"; a path without "/" creates a directory named by
    // the whole path.
    createDirectory(getParentPath(path));
  }

  /**
   * 删除文件。
   * @param path 路径
   * @throws IOException 异常
   */
  public static void deleteFile(String path) throws IOException {
    File file = new File(path);

    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * 删除文件。
   * @param path 路径
   */
  public static void deleteFileQuietly(String path) {
    try {
      deleteFile(path);
    } catch (IOException e) {
    }
  }

  /**
   * 获取文件夹下的所有文件名。
   * @param path 文件夹路径
   * @return 文件名
   * @throws IOException 异常
   */
  public static String[] listFileNames(String path) throws IOException {
    List<String> fileNames = new ArrayList<String>();
    // listFiles gives null for a non-directory or an I/O error, and the result is then an empty
    // array.
    File[] files = new File(path).listFiles();

    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        fileNames.add(files[i].getName());
      }
    }

    return fileNames.toArray(new String[fileNames.size()]);
  }

  public static long getFileSize(String path) throws IOException {
    File file = new File(path);
    // A missing file reports 0, the same as an empty file.
    return file.exists() ? file.length() : 0;
  }

  private static void createDirectory(String dirPath) throws IOException {
    File directory = new File(dirPath);

    // The mkdirs result is not checked, so a failed creation is not reported.
    if (!directory.exists()) {
      directory.mkdirs();
    }
  }
}
