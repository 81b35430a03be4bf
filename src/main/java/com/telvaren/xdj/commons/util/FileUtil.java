/*
 * Static helpers for the local file system and Android assets: recursive folder and file listing,
 * size totals, copying, deleting, text and byte reading and writing, charset guessing and zip
 * extraction. The recursive work is layered: scanDirs gathers the folder tree, files lists the
 * plain files of one folder, and scanFiles, caculateFileSizeSum and deletePath combine the two. No
 * method throws a checked exception. Failures are printed or logged and then show up as false,
 * null, zero or a default value, or are simply dropped. There are two ways of writing: write
 * replaces a file's contents, while writeBytes and writeString append and end each call with CR
 * LF.
 */
package com.telvaren.xdj.commons.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * 扫描所有文件夹
     * @param dirFile 扫描入口
     * @return
     */
    public static File[] scanDirs(File dirFile) {
        // The entry folder always comes first in the result, even if it does not exist, followed
        // by every subfolder at any depth; for example, root r holding r/a, which holds r/a/b,
        // gives [r, r/a/b, r/a].
        List<File> subDirs = new ArrayList<>();
        subDirs.add(dirFile);
        scanDirs(dirFile, subDirs);
        return subDirs.toArray(new File[subDirs.size()]);
    }

    /**
     * Depth-first: each subfolder is added only after all of its own subfolders, so within a
     * branch deeper folders come before their parents. A folder that cannot be listed adds
     * nothing.
     */
    private static void  scanDirs(File dirFile, List<File> subDirs) {
        File[] dirs = dirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && !".".equals(pathname.getName()) && !"..".equals(pathname.getName());
            }
        });
        if (dirs != null) {
            for (File dir : dirs) {
                scanDirs(dir, subDirs);
                subDirs.add(dir);
            }
        }
    }

    /**
     * Lists only the plain files directly inside dirFile, without recursion. A null suffix accepts
     * every file; otherwise the name must end with suffix exactly, case included, so ".txt" does
     * not match "A.TXT". Returns null rather than an empty array when dirFile cannot be listed.
     */
    public static File[] files(File dirFile, final String suffix) {
        return dirFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean suffixMatch = false;
                if(suffix == null)
                {
                    suffixMatch = true;
                }else{
                    suffixMatch = pathname.getName().endsWith(suffix);
                }
                return pathname.isFile() && suffixMatch;
            }
        });
    }

    /**
     * Collects matching files from the entry folder and all of its subfolders, following the
     * folder order from scanDirs. The result is never null but may be empty.
     */
    public static File[] scanFiles(File dirFile, String suffix)
    {
        List<File> files = new ArrayList<File>();
        File[] folders = FileUtil.scanDirs(dirFile);
        for (File folder : folders) {
            File[] fs = FileUtil.files(folder, suffix);
            // files() returns null for a folder that cannot be listed; that folder is skipped.
            if (fs == null) {
                continue;
            }
            for (File f:fs) {
                files.add(f);
            }
        }
        return files.toArray(new File[files.size()]);
    }

    /**
     * 统计文件夹下所有文件字节数累和
     * @param dirName
     * @return
     */
    public static long caculateFileSizeSum(String dirName) {
        // Both a missing path and a path naming a plain file give 0, so a zero result does not
        // tell an empty folder apart from a bad path.
        File root = new File(dirName);
        if (root.exists() && root.isDirectory()) {
            File[] folders = FileUtil.scanDirs(root);
            LogUtil.d("folder count:" + folders.length);
            //files sum
            long sizeSum = 0;
            int count = 0;
            for (File folder : folders) {
                // Files only: the subfolders are in the folder list themselves. A folder that
                // cannot be read is skipped.
                File[] files = FileUtil.files(folder, null);
                if (files == null) {
                    continue;
                }
                count += files.length;
                for (File file : files) {
                    // File.length gives 0 for a file removed after it was listed, so such files
                    // add nothing to the sum.
                    sizeSum += file.length();
                }
            }
            LogUtil.d(String.format("folder count：%d，file count：%d，sum size：%d", folders.length, count, sizeSum));
            return sizeSum;
        } else {
            LogUtil.d("root path not found:" + dirName);
            return 0L;
        }
    }

    public static void checkDir(String path) {
        File file = new File(path);
        // This branch is also taken when path names an existing plain file. mkdirs creates any
        // missing parents too, but its result is ignored, so callers cannot assume the folder
        // exists afterwards.
        if (!file.isDirectory()) {
            //mkdirs
            file.mkdirs();
        }
    }

    public static void checkParentDir(String path) {
        // Only the parent of path is created, never path itself, so a file can then be opened for
        // writing at path.
        String folderPath = new File(path).getParent();
        File file = new File(folderPath);
        if (!file.isDirectory()) {
            //mkdirs
            file.mkdirs();
        }
    }

    /**
     * Copies a single file or a whole folder tree. It returns false without copying when the
     * source is missing, or when both File objects are equal; that check compares the path
     * strings, not the resolved locations.
     */
    public static boolean copyAs(File fromFilePath, File toFilePath, boolean override) {
        if (!fromFilePath.exists()) {
            System.out.print(fromFilePath.getAbsolutePath());
            return false;
        }
        if (fromFilePath.equals(toFilePath)) {
            return false;
        }

        if (fromFilePath.isFile()) {
            return cpFile(fromFilePath, toFilePath, override);
        }

        //文件夹
        return cpDir(fromFilePath, toFilePath, override);
    }

    /**
     * Copies one file byte for byte and replaces the target, unless override is false and the
     * target exists. The target's folder must already exist; if it does not, opening the output
     * stream fails and false is returned.
     */
    private static boolean cpFile(File fromFilePath, File toFilePath, boolean override) {
        //复制文件
        if (!override && toFilePath.exists()) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            fis = new FileInputStream(fromFilePath);
            fos = new FileOutputStream(toFilePath);
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            // transferTo may move fewer bytes than requested, so it is called until all are copied.
            for (long done = 0, size = inChannel.size(); done < size; ) {
                done += inChannel.transferTo(done, size - done, outChannel);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // An error while closing is only printed and does not change the returned value.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * override is checked only for the top-level target. Nested calls pass true, so once copying
     * starts every file inside is overwritten. An existing target with override true is merged
     * into, not emptied first.
     */
    private static boolean cpDir(File fromDirPath, File toDirPath, boolean override) {
        if (!override && toDirPath.exists()) {
            return false;
        }
        boolean result = true;
        toDirPath.mkdirs();
        File[] files = fromDirPath.listFiles();
        if (files != null) {
            // A failed child sets the result to false, but the remaining entries are still copied,
            // so a false result can leave a partial copy.
            for (File file : files) {
                if (file.isFile()) {
                    if (!cpFile(file, new File(toDirPath.getPath() + File.separator + file.getName()), true)) {
                        result = false;
                    }
                } else {
                    if (!cpDir(file, new File(toDirPath.getPath() + File.separator + file.getName()), true)) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Guesses a file's charset and returns its name, or "UTF-8" when the file cannot be opened or
     * read. The guess uses the first two bytes, and for any other pair of bytes it uses the last
     * 10-byte block read.
     */
    public static String checkFileEncoding(String fileName) {
        String encoding = "GBK";
        String result = "UTF-8";
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
            // The first two bytes are combined big-endian: bytes 0xEF and 0xBB give (0xEF << 8) +
            // 0xBB = 0xEFBB. On an empty file both reads return -1, giving -257, which matches no
            // case.
            int p = (in.read() << 8) + in.read();

            byte buff[] = new byte[10];
            // The variable starts as a single space so that the loop condition holds and at least
            // one block is read when data remains.
            String utf8Text = " ";

            // Reads 10-byte blocks while the decoded text is whitespace followed by word
            // characters, up to the end of the file. The guess is then made from the last block read.
            while (utf8Text.matches("\\s+\\w*") && in.read(buff) != -1) {
                utf8Text = new String(buff, "UTF-8");
            }

            // The same ten bytes, decoded as GBK, to compare against the UTF-8 decoding.
            String gbkText = new String(buff, "GBK");
            in.close();

            // Each listed value is mapped to the name assigned in its case, and that name is
            // returned as it is.
            switch (p) {
                case 0xefbb:
                    encoding = "UTF-8";
                    break;
                case 0xfffe:
                    encoding = "Unicode";
                    break;
                case 0xfeff:
                    encoding = "UTF-16BE";
                    break;
                case 0x5c75:
                    encoding = "ANSI|ASCII";
                    break;
                // For any other start, a UTF-8 decoding that is longer than the GBK decoding is
                // taken as GBK, and equal or shorter lengths give UTF-8.
                default:
                    if (utf8Text.length() > gbkText.length())
                    {
                        encoding = "GBK";
                    } else {
                        encoding = "UTF-8";
                    }
                    break;
            }
            result = encoding;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole file as UTF-8 text, whatever its actual encoding. Returns null when the file
     * is missing or unreadable or reading fails; an empty file gives an empty string.
     */
    public static String read(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.canRead()) {
            InputStreamReader in = null;
            BufferedReader reader = null;
            try {
                StringBuilder sb = new StringBuilder();
                in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                reader = new BufferedReader(in);
                char[] buffer = new char[64];
                int readLen = 0;
                while ((readLen = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, readLen);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedReader also closes the reader it wraps, so the second close
                // below has no further effect.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the file's contents with content encoded as UTF-8, creating the file if needed but
     * not its folder. Errors are only printed, so the caller gets no sign of failure.
     */
    public static void write(String fileName, String content) {
        BufferedWriter writer = null;
        Writer out = null;
        try {
            OutputStream outStream = new FileOutputStream(fileName);
            out = new OutputStreamWriter(outStream, "UTF-8");
            writer = new BufferedWriter(out);
            writer.write(content);
            writer.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {

                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {

                }
            }
        }

    }

    /**
     * Returns the file's raw bytes, or null when the file is missing or unreadable or reading
     * fails. An empty file gives an empty array.
     */
    public static byte[] readStream(String fileName) {
        File file = new File(fileName);
        if (file.exists() && file.canRead()) {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                // Loops while read returns more than zero bytes.
                while ((len = in.read(buffer)) > 0) {
                    outSteam.write(buffer, 0, len);
                }
                return outSteam.toByteArray();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }
            }

        }
        return null;
    }

    /**
     * Joins path and name with a single '/' added after path, and turns every backslash into '/'.
     * For example, "a\b" and "c.txt" give "a/b/c.txt", and "a/" with "c" gives "a/c". A null path
     * returns name unchanged, backslashes included.
     */
    public static String appendToPath(String path, String name) {
        if (path == null) {
            return name;
        }
        path = path.replace('\\', '/');
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return (path + name).replace('\\', '/');
    }

    /**
     * Progress callbacks for unzipFileToPath: setSizeSum is called once before any entry, and
     * processPart once after each extracted file. Neither is called for folder entries or skipped
     * entries.
     */
    public interface ZipProgressNotifier {
        void setSizeSum(long total);

        void processPart(long length, String fileName);
    }

    public static boolean unzipFileToPath(String zipFilePath, String outDirPath) {
        return unzipFileToPath(zipFilePath, outDirPath, null);
    }

    /**
     * Extracts every entry of the zip under outDirPath, creating folders as needed and overwriting
     * existing files. Returns true when the whole archive was read and false on the first error;
     * files already written stay in place.
     */
    public static boolean unzipFileToPath(String zipFilePath, String outDirPath, ZipProgressNotifier notifier) {
        LogUtil.d(String.format("unzip %s to %s", zipFilePath, outDirPath));
        long startTime = System.currentTimeMillis();
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            checkDir(outDirPath);
            FileInputStream fis = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(fis);
            ZipEntry entry;
            long sizeSum = 0;
            int len = 0;
            if (notifier != null) {
                // This total is the byte count that the zip file's own stream reports as
                // available, while processPart later receives each entry's uncompressed size.
                sizeSum = fis.available();
                notifier.setSizeSum(sizeSum);
            }
            //缓冲区
            byte[] buffer = new byte[1024 * 4];
            // The trailing separator makes the prefix test exact: with output folder /data/out, an
            // entry that resolves to /data/outside does not match /data/out/.
            String outDirCanonical = new File(outDirPath).getCanonicalPath() + File.separator;
            //读取目录下的所有目录文件信息
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are joined as they are given, so "../x" under /data/out gives
                // /data/out/../x, whose canonical form /data/x fails the check below.
                String outFilePath = FileUtil.appendToPath(outDirPath, entry.getName());
                // skip entries that would end up outside the output folder
                if (!new File(outFilePath).getCanonicalPath().startsWith(outDirCanonical)) {
                    zis.closeEntry();
                    continue;
                }
                LogUtil.d(outFilePath);
                // Folder entries are created but not reported to the notifier.
                if (entry.isDirectory()) {
                    checkDir(outFilePath);
                } else {
                    checkParentDir(outFilePath);
                    // ZipEntry.getSize returns -1 when the size is not recorded ahead of the
                    // entry's data, so the notifier can receive -1.
                    long size = entry.getSize();
                    //定位到该文件夹下
                    fos = new FileOutputStream(outFilePath);
                    //写入文件
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    zis.closeEntry();
                    fos.close();
                    if (notifier != null) {
                        notifier.processPart(size, new File(outFilePath).getAbsolutePath().replace('\\', '/'));
                    }
                }
            }
            zis.close();

            LogUtil.d(String.format("unzip complete, cost %d ms", (System.currentTimeMillis() - startTime)));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.d(String.format("unzip failed, cost %d ms", (System.currentTimeMillis() - startTime)));
            return false;
        } finally {
            // fos still refers to the last output file opened. Closing it again after a normal
            // close has no effect; after an error this close releases it.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file or a folder tree: first every file at any depth, then the subfolders deepest
     * first, then the root. Returns the root's own delete result, or false when the path does not
     * exist or an error occurs. Failed inner deletes are ignored, but they leave the root
     * non-empty, so deleting the root then fails.
     */
    public static boolean deletePath(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    return file.delete();
                }
                File[] files = FileUtil.scanFiles(file, null);
                for (File f : files) {
                    f.delete();
                }
                File[] dirs = FileUtil.scanDirs(file);
                List<File> dirList = new ArrayList<>();
                for (File f : dirs) {
                    // The root itself is deleted last, below.
                    if (!f.equals(file)) {
                        dirList.add(f);
                    }
                }
                // Longer absolute paths come first, so a child such as /r/a/b (length 6) is
                // deleted before its parent /r/a (length 4); File.delete only removes empty
                // folders.
                Collections.sort(dirList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return o2.getAbsolutePath().length() - o1.getAbsolutePath().length();
                    }
                });
                for (File f : dirList) {
                    f.delete();
                }
                return file.delete();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads an asset as UTF-8 text. One leading '/' is removed because AssetManager.open takes
     * paths relative to the assets root. Returns null when the asset cannot be opened or read.
     */
    public static String readFromAssets(AssetManager am, String filePathOrUrl) {
        if (filePathOrUrl.startsWith("/")) {
            filePathOrUrl = filePathOrUrl.substring(1);
        }
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            in = new InputStreamReader(am.open(filePathOrUrl), "UTF-8");
            reader = new BufferedReader(in);
            char[] buffer = new char[64];
            int readLen = 0;
            while ((readLen = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, readLen);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the asset can be opened, by opening and closing it without reading anything.
     * Any failure, including a missing asset, gives false.
     */
    public static boolean isAssetExists(AssetManager am, String filePathOrUrl) {
        if (filePathOrUrl.startsWith("/")) {
            filePathOrUrl = filePathOrUrl.substring(1);
        }
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            in = new InputStreamReader(am.open(filePathOrUrl), "UTF-8");
            reader = new BufferedReader(in);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * Creates an empty file when none exists and returns fileName unchanged, even if creation
     * failed. Missing folders are not created.
     */
    public static String createIfNotExist(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        return fileName;
    }

    /**
     * Appends content followed by the two bytes CR LF, so each call adds one line: writing "a" and
     * then "b" leaves a, CR, LF, b, CR, LF. Returns false only on an error, whose message is
     * printed.
     */
    public static boolean writeBytes(String fileName, byte[] content) {
        try {
            FileOutputStream fop = new FileOutputStream(fileName, true);
            fop.write(content);
            fop.write("\r\n".getBytes());
            fop.close();
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    public static byte[] readBytes(String fileName) {
        try {
            // A missing file is created first, so it yields an empty array rather than null.
            createIfNotExist(fileName);
            FileInputStream fip = new FileInputStream(fileName);
            int len = fip.available();//get file size
            // The whole file is read with one read call into an array sized from available().
            byte[] content = new byte[len];
            fip.read(content);
            fip.close();
            return content;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }
    }

    /**
     * Appends rather than replaces: the encoded text plus CR LF is added to the end of the file
     * through writeBytes. An unknown charset name is caught and printed, and then nothing is
     * written.
     */
    public static void writeString(String fileName, String content, String charset) {
        try {
            createIfNotExist(fileName);
            byte[] contentBytes = content.getBytes(charset);
            writeBytes(fileName, contentBytes);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Decodes the whole file with charset; a missing file is created and gives an empty string.
     * Returns null when reading fails or the charset is unknown, because both throw inside the try
     * and leave s null.
     */
    public static String readString(String fileName, String charset) {
        createIfNotExist(fileName);
        byte[] content = readBytes(fileName);
        String s = null;
        try {
            s = new String(content, charset);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return s;
    }

    public static String getErrorLogFolder(Context context) {
        // Without external storage the internal cache dir is used. mkdir creates only the last
        // folder, not missing parents.
        File cacheDir = context.getExternalCacheDir();
        // The returned path always ends in "/errorLog/", so callers can append a file name
        // directly.
        String path = (cacheDir != null ? cacheDir : context.getCacheDir()) + "/errorLog/";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return path;
    }
}
