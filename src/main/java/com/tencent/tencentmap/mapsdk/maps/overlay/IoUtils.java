/*
 * Static file and stream helpers that turn IO failures into sentinel return values instead of
 * exceptions. readAll and copy read in 4096-byte chunks and leave the caller's streams open.
 * writeBytes reports how many bytes it wrote. ensureDir makes sure a directory exists: it replaces
 * a plain file in its way and falls back to creating the path one level at a time. openInput opens
 * a readable file or returns null, and closeQuietly is the shared cleanup for the streams these
 * methods create themselves.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils
{

    /**
     * Ignores null and swallows a failing close, so it can run in finally blocks without masking
     * the result already computed.
     */
    public static final void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ioexception)
            {
            }
        }
    }

    /**
     * Returns null for a null stream or when any read fails, never a partial array. Only the
     * internal buffer is closed; the input stream is left open.
     */
    public static final byte[] readAll(InputStream inputstream)
    {
        byte abyte0[] = null;
        if (inputstream != null)
        {
            ByteArrayOutputStream bytearrayoutputstream = null;
            try
            {
                bytearrayoutputstream = new ByteArrayOutputStream();
                byte abyte1[] = new byte[4096];
                do
                {
                    int i = inputstream.read(abyte1, 0, abyte1.length);
                    if (i == -1)
                        break;
                    bytearrayoutputstream.write(abyte1, 0, i);
                } while (true);
                bytearrayoutputstream.flush();
                abyte0 = bytearrayoutputstream.toByteArray();
            }
            catch (IOException ioexception)
            {
            }
            finally
            {
                closeQuietly(bytearrayoutputstream);
            }
        }
        return abyte0;
    }

    /**
     * Returns -1 when either stream is null, otherwise the number of bytes written. If a read or
     * write fails partway, the count copied so far is returned, e.g. 8192 after two full chunks.
     * The loop also stops on a read of 0, and neither stream is closed.
     */
    public static final long copy(InputStream inputstream, OutputStream outputstream)
    {
        long l1 = -1L;
        if (inputstream != null && outputstream != null)
        {
            try
            {
                byte abyte0[] = new byte[4096];
                l1 = 0L;
                do
                {
                    int i = inputstream.read(abyte0);
                    if (i <= 0)
                        break;
                    outputstream.write(abyte0, 0, i);
                    l1 += i;
                } while (true);
            }
            catch (IOException ioexception)
            {
            }
        }
        return l1;
    }

    /**
     * A null or empty path writes nothing and returns 0.
     */
    public static int writeBytes(byte abyte0[], String s, boolean flag)
    {
        int i;
        if (TextUtils.isEmpty(s))
            i = 0;
        else
            i = writeBytes(abyte0, new File(s), flag);
        return i;
    }

    /**
     * flag selects append mode. Returns the array length on success, and 0 when the data is null
     * or empty, the file is null or a directory, or the write throws.
     */
    public static int writeBytes(byte abyte0[], File file, boolean flag)
    {
        int i = 0;
        if (abyte0 != null && abyte0.length != 0 && file != null && !file.isDirectory())
        {
            FileOutputStream fileoutputstream = null;
            try
            {
                fileoutputstream = new FileOutputStream(file, flag);
                fileoutputstream.write(abyte0);
                fileoutputstream.flush();
                i = abyte0.length;
            }
            catch (IOException ioexception)
            {
                i = 0;
            }
            finally
            {
                closeQuietly(fileoutputstream);
            }
        }
        return i;
    }

    /**
     * Every call logs at error level under the same tag, including the external storage root, and
     * logs again before and after creating the directory.
     */
    public static boolean ensureDir(String s)
    {
        boolean flag = false;
        Log.e("tencentmapsdk", (new StringBuilder()).append("IO.ensureDir[path=").append(s).append(";extenalRootAbsolutePath:").append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(";externalRootPath:").append(Environment.getExternalStorageDirectory().getPath()).toString());
        if (!TextUtils.isEmpty(s))
        {
            boolean flag1 = false;
            try
            {
                File file = new File(s);
                Log.e("tencentmapsdk", (new StringBuilder()).append("Before mkDirs IO.ensureDir[path=").append(s).append("; File(path).exists:").append(file.exists()).toString());
                // An existing directory succeeds at once. An existing plain file at the path is
                // deleted first, so the directory can be created in its place.
                if (file.exists() && file.isDirectory())
                {
                    flag = true;
                } else
                {
                    if (file.exists() && file.isFile())
                        file.delete();
                    // If File.mkdirs reports failure, mkDirRecursively retries one level at a
                    // time, and its result becomes the return value.
                    flag1 = file.mkdirs();
                    if (!flag1)
                    {
                        Log.e("tencentmapsdk", (new StringBuilder()).append("f.mkdirs failed,try self implemented mkDirRecursively function").toString());
                        flag1 = mkDirRecursively(s);
                    }
                    Log.e("tencentmapsdk", (new StringBuilder()).append("After mkDirs IO.ensureDir[path=").append(s).append("; File(path).exists:").append(file.exists()).append(";mkDirSuccess:").append(flag1).toString());
                    flag = flag1;
                }
            }
            catch (Exception exception)
            {
                // Any exception, such as a security refusal, leaves the result false.
                Log.e("tencentmapsdk", (new StringBuilder()).append("IO.ensureDir[path=").append(s).append("; exception").append(exception.toString()).append(";mkDirsSuccess=").append(flag1).append(";]").toString());
            }
        }
        return flag;
    }

    /**
     * Returns null for an empty path or for a file that is missing, not a regular file, or
     * unreadable. The caller owns the returned stream and must close it.
     */
    public static final InputStream openInput(String s)
    {
        FileInputStream fileinputstream = null;
        if (!TextUtils.isEmpty(s))
        {
            try
            {
                File file = new File(s);
                if (file.exists() && file.isFile() && file.canRead())
                    fileinputstream = new FileInputStream(file);
            }
            catch (IOException ioexception)
            {
            }
        }
        return fileinputstream;
    }

    /**
     * Rebuilds the path from the root one non-empty '/' part at a time and creates each missing
     * level with mkdir. Parts are always joined after a leading '/', so 'a/b' creates '/a' and
     * then '/a/b'. Returns false at the first level that cannot be created, and also when the
     * split yields no parts, as for '/'.
     */
    private static boolean mkDirRecursively(String s)
    {
        String as[] = s.split("/");
        StringBuilder stringbuilder = new StringBuilder("");
        boolean flag;
        if (as != null && as.length != 0)
        {
            flag = true;
            for (String s1 : as)
            {
                if (s1 != null && s1.length() != 0)
                {
                    stringbuilder.append("/").append(s1);
                    File file = new File(stringbuilder.toString());
                    if (!file.exists())
                    {
                        if (flag)
                            flag = file.mkdir();
                        else
                            flag = false;
                        if (!flag)
                            return flag;
                    }
                }
            }
        } else
        {
            flag = false;
        }
        return flag;
    }
}
