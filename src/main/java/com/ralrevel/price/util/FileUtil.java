/*
 * Helpers for the app's private storage: Java-serialized objects read and written by file name, a
 * zip archive unpacked into the files folder, recursive size and delete over a directory tree, and
 * whole-stream text reading. Read failures are logged and turned into null results instead of
 * exceptions. writeObjectToFile hands its work to ThreadUtil.execute and never reports a failure
 * to its caller. unzipHTML writes under ApplicationUtil.getFilesFolder, and getCacheDirSize sums
 * ApplicationUtil.getCacheFolder through getDirSize.
 */
package com.ralrevel.price.util;

import android.content.Context;
import android.util.Log;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String LOG_TAG = "FileUtil";

    /**
     * The name is first looked up in context.fileList(), so a missing file yields null without
     * logging. A stream or class-resolution error during readObject is logged and also yields
     * null.
     */
    public static Object readObjectFromFile(String fName, Context context) {
        Object obj = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            String[] fileList = context.fileList();
            boolean isExist = false;
            for (String filename : fileList) {
                if (fName.equals(filename)) {
                    isExist = true;
                    break;
                }
            }
            if (isExist) {
                fis = context.openFileInput(fName);
                ois = new ObjectInputStream(fis);
                obj = ois.readObject();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can not read object file:" + fName, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Serialization runs inside the runnable given to ThreadUtil.execute. Any error, including
     * content that is not Serializable, is only logged.
     */
    public static void writeObjectToFile(final String fName, final Object content, final Context context) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    fos = context.openFileOutput(fName, Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(content);
                    fos.close();
                    oos.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Can't write content to file " + fName, e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Extracts each file entry into the files folder, replacing rootName in the built path with
     * the fixed folder html_che300_price. When the first entry is a directory, its name without
     * slashes overrides the rootName argument. For example, first entry "pkg/" sets rootName to
     * "pkg", so "pkg/index.html" is written to <files>/html_che300_price/index.html.
     */
    public static void unzipHTML(String rootName, InputStream in) throws IOException {
        BufferedOutputStream dest = null;
        ZipInputStream zis = new ZipInputStream(in);
        ZipEntry entry;
        int index = 0;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                // every entry counts; only a directory as the very first entry names the root
                index++;
                if (entry.isDirectory()) {
                    if (index == 1) {
                        rootName = entry.getName().replace("/", "");
                    }
                } else {
                    int count;
                    byte data[] = new byte[4096];
                    String name = entry.getName();
                    String absFile = ApplicationUtil.getFilesFolder().getAbsolutePath() + File.separator + name;
                    absFile = absFile.replace(rootName, "html_che300_price");
                    File file = new File(absFile);
                    String basePath = ApplicationUtil.getFilesFolder().getCanonicalPath();
                    // The canonical path must stay under the files folder. An entry whose ".."
                    // segments climb out of it throws an IOException, and the remaining entries
                    // are not extracted.
                    if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new IOException("Zip entry is outside the target folder: " + name);
                    }
                    // Directory entries are never created on disk, so parent folders for nested
                    // files are made here.
                    File fileParent = new File(file.getParent());
                    if (!fileParent.exists()) {
                        fileParent.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, 4096);
                    while ((count = zis.read(data, 0, 4096)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    try {
                        dest.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } finally {
            // This also runs after an error in the middle of an entry. Closing a stream that was
            // already closed is ignored.
            if (dest != null) {
                try {
                    dest.close();
                } catch (Exception ignored) {
                }
            }
            try {
                zis.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void cleanCacheDir(Context context) {
        cleanPicCacheDir(context);
    }

    public static void cleanPicCacheDir(Context context) {
        ImageLoaderProvider.INSTANCE.getLoader().clearCache(context);
    }

    /**
     * Converts bytes to megabytes with two decimals, e.g. 5,767,168 bytes gives 5.5, which is
     * formatted as "5.50".
     */
    public static String getCacheDirSize() {
        double dirSize = getDirSize(ApplicationUtil.getCacheFolder()) / 1024.0 / 1024.0;
        return new DecimalFormat("0.00").format(dirSize);
    }

    /**
     * Works depth first because a non-empty directory cannot be deleted: children are emptied and
     * removed before the folder itself. Results of delete are ignored.
     */
    public static void cleanDir(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanDir(file);
                }
                file.delete();
            }
        }
        folder.delete();
    }

    /**
     * A path that is not a readable directory makes listFiles return null and adds 0 to the total.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else if (file.isDirectory()) {
                    size += getDirSize(file);
                }
            }
        }
        return size;
    }

    /**
     * Lines are joined with no separator, so "a\nb" comes back as "ab". An unknown encoding or a
     * read error returns null. Closing the reader also closes inputStream.
     */
    public static String readStream(InputStream inputStream, String encode) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, encode);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line);
            return sb.toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Can not read stream", e);
        } finally {
            try {
                if (inputStreamReader != null) inputStreamReader.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
