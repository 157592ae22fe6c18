/*
 * Stores string key/value pairs as an append-only log of records in the app's private file
 * "config", with a small "config.header" file holding one UTF string used as an update marker.
 * Writers append records through formatWrite and get back each record's absolute file offset,
 * which subclasses keep so readByOffset can jump straight to one record. traverseFile scans the
 * whole log into a key-to-offset or key-to-value map, with later records replacing earlier ones.
 * When too many keys repeat, it starts ExcludeDuplicateItem on a new thread to rewrite only the
 * latest value of each key. isExcludingDuplicate is shared with that thread and with subclasses,
 * and the registered EventWatcher is called when the rewrite ends; initialize must run first,
 * since every file call uses the stored Context.
 */
package com.tencent.imsdk.config;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PropertyBase
{
    /**
     * Log, header and compaction target names, each resolved inside the app's private files
     * directory through the Context.
     */
    protected final String FILE_NAME = "config";
    protected final String FILE_NAME_HEADER = FILE_NAME + ".header";
    protected final String FILE_NAME_TMP = FILE_NAME + ".tmp";
    /**
     * Duplicate limit for compaction: traverseFile starts a rewrite when more than 120 keys
     * repeat, or when the map holds over 120 keys and the repeats exceed one eighth of them.
     */
    protected final int CAPACITY_UPPER_LIMIT = 120;
    /**
     * Volatile because the compaction thread sets and clears it while caller threads read it.
     */
    protected volatile boolean isExcludingDuplicate = false;
    protected static final String EMPTY_STRING = "";

    private Context mContext;
    private static final int UNSIGNED_SHORT_LENGTH = 2;

    /**
     * Called on the compaction thread once the rewrite finishes or fails with an IOException,
     * while isExcludingDuplicate is still true.
     */
    interface EventWatcher
    {
        void successExecuted();
    }

    private EventWatcher watcher = null;

    /**
     * Only one watcher is held; a later call replaces the earlier one.
     */
    public void setExcludeDuplicateWatcher(EventWatcher _watcher)
    {
        watcher = _watcher;
    }

    public abstract void save(String key, String value);

    public abstract void update(String key, String value);

    public abstract String find(String key);

    /**
     * Must be called before any other file method, since they all dereference mContext; the header
     * gets the value "1" only if no header file exists yet.
     */
    public void initialize(Context context) throws IOException
    {
        mContext = context;
        addFileHeader("1", false);
    }

    protected void addFileHeader(String strUpdated, boolean isForce) throws IOException
    {
        File file = mContext.getFileStreamPath(FILE_NAME_HEADER);
        // A missing file has length 0, so without isForce the header is written only when it does
        // not exist, and an existing header keeps its value.
        if (isForce || (!file.exists() && file.length() == 0))
        {
            FileOutputStream fileStream = null;
            DataOutputStream out = null;

            try
            {
                // MODE_PRIVATE truncates, so after this write the header holds exactly one UTF
                // string.
                fileStream = mContext.openFileOutput(FILE_NAME_HEADER, Context.MODE_PRIVATE);
                out = new DataOutputStream(fileStream);
                out.writeUTF(strUpdated);
            }
            finally
            {
                closeFileStream(out, null, fileStream);
            }
        }
    }

    /**
     * Returns the empty string when no header file exists; a file that ends before a full UTF
     * string makes readUTF throw to the caller.
     */
    protected String readFileHeader() throws IOException
    {
        File file = mContext.getFileStreamPath(FILE_NAME_HEADER);
        String strUpdated = "";

        if (file.exists())
        {
            FileInputStream fileStream = null;
            DataInputStream in = null;

            try
            {
                fileStream = mContext.openFileInput(FILE_NAME_HEADER);
                in = new DataInputStream(fileStream);
                strUpdated = in.readUTF();
            }
            finally
            {
                closeFileStream(in, null, fileStream);
            }
        }

        return strUpdated;
    }

    /**
     * Closes from the outermost wrapper inward, so buffered output is flushed into the file before
     * the underlying stream closes; null arguments are skipped.
     */
    private void closeFileStream(Closeable dataInputStream,
                                 Closeable bufferedInputStream,
                                 Closeable fileInputStream)
            throws IOException
    {
        if (dataInputStream != null)
        {
            dataInputStream.close();
        }

        if (bufferedInputStream != null)
        {
            bufferedInputStream.close();
        }

        if (fileInputStream != null)
        {
            fileInputStream.close();
        }
    }

    // Record layout: value length (one byte), offset, key, value.
    private long formatWrite(DataOutputStream out, long fileCapacity, String key, String value) throws IOException
    {
        // out.size() counts bytes written through this stream and fileCapacity is the file length
        // at open, so the sum is the record's absolute position. Example: appending to a 100-byte
        // file, key "a" and value "b" take 1 + 8 + 3 + 3 = 15 bytes, so that record is at 100 and
        // the next one at 115.
        long offset = out.size() + fileCapacity;
        // write(int) keeps only the low byte of the length; traverseFile reads the value itself
        // rather than skipping by this byte.
        out.write(value.length());
        out.writeLong(offset);
        out.writeUTF(key);
        out.writeUTF(value);

        return offset;
    }

    /**
     * Decodes one record from the current position and returns only its value, or EMPTY_STRING at
     * end of stream; the offset and key are read just to move past them.
     */
    private String formatRead(DataInputStream in) throws IOException
    {
        String value = EMPTY_STRING;
        int length = in.read();

        if (length != -1)
        {
            Long offset = in.readLong();
            String key = in.readUTF();
            value = in.readUTF();
        }

        return value;
    }

    /**
     * An existing file named newName is deleted first so that renameTo can put the old file in its
     * place.
     */
    public void renameAppFile(String oldName, String newName)
    {
        File oldFile = mContext.getFileStreamPath(oldName);
        File newFile = new File(oldFile.getParent(), newName);

        if (newFile.exists())
        {
            mContext.deleteFile(newName);
        }

        oldFile.renameTo(newFile);
    }

    /**
     * Writes to the main config file. With isAppend true the records are appended, otherwise
     * the file is truncated first.
     */
    protected HashMap<String, Long> saveAll(HashMap<String, String> kvs, boolean isAppend) throws IOException
    {
        return saveAll(kvs, isAppend, FILE_NAME);
    }

    /**
     * Returns the offset of each key written. A write error is thrown to the caller; any other
     * failure partway through returns only the keys written before it.
     */
    protected HashMap<String, Long> saveAll(HashMap<String, String> kvs, boolean isAppend, String fileName) throws IOException
    {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        DataOutputStream out = null;
        long fileCapacity = 0;
        long offset = 0;
        HashMap<String, Long> keyAndOffsets = new HashMap<String, Long>();

        try
        {
            if (isAppend)
            {
                fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_APPEND);
            }
            else
            {
                fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            // After MODE_PRIVATE truncation this is 0, so offsets start at 0; with MODE_APPEND it
            // is the current length, so offsets continue after the existing records.
            fileCapacity = fileOutputStream.getChannel().size();
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            out = new DataOutputStream(bufferedOutputStream);
            // Entries are written in the map's iteration order; the returned offsets point at
            // bytes still buffered until the finally block closes and flushes the streams.
            Iterator iter = kvs.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();

                offset = formatWrite(
                        out,
                        fileCapacity,
                        (String) entry.getKey(),
                        (String) entry.getValue());
                IMLogger.d("offset = " + offset + " , fileCapacity = " + fileCapacity);
                keyAndOffsets.put((String) entry.getKey(), offset);
            }
        }
        catch (RuntimeException exception)
        {
            // Keep whatever offsets were written before the failure.
        }
        finally
        {
            closeFileStream(out, bufferedOutputStream, fileOutputStream);
        }

        return keyAndOffsets;
    }

    /**
     * Fills pairs from the start of the log, with Long offsets as values when isKeyAndOffset is
     * true and the stored strings otherwise. Both are cast unchecked to V, so callers must pass
     * the matching map type. Each key keeps its last record. A record cut short throws
     * EOFException after the streams are closed.
     */
    private <K, V> void traverseFile(HashMap<K, V> pairs, boolean isKeyAndOffset) throws IOException
    {
        FileInputStream fileInputStream = mContext.openFileInput(FILE_NAME);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        DataInputStream in = new DataInputStream(bufferedInputStream);
        int duplicateCount = 0;
        int length = 0;
        Long offset = 0l;
        K key;
        V value;

        try
        {
            while ((length = in.read()) != -1)
            {
                offset = in.readLong();
                key = (K) in.readUTF();
                // Counted before put, so a key written n times adds n - 1 to duplicateCount.
                if (pairs.containsKey(key))
                {
                    duplicateCount++;
                }
                if (isKeyAndOffset)
                {
                    // Reads past the value by its own UTF length prefix: the stored length byte
                    // counts chars, not encoded bytes, and keeps only the low byte.
                    in.readUTF();
                    IMLogger.d("key = " + key + " , offset = " + offset + " , valueLength = " + length);
                    value = (V) offset;
                }
                else
                {
                    value = (V) in.readUTF();
                }
                pairs.put(key, value);
            }

            // Compact the file in the background when it holds too many superseded entries.
            if (!isExcludingDuplicate && ((duplicateCount > CAPACITY_UPPER_LIMIT)
                    || ((pairs.size() > CAPACITY_UPPER_LIMIT)
                        && (duplicateCount > (pairs.size() >> EXCLUDE_DUPLICATE_THRESHOLD)))))
            {
                // Compaction runs on its own thread, so this method returns before the rewrite has
                // finished. The flag is set here, so writes made once this returns are held and no
                // second compaction starts while this one runs.
                isExcludingDuplicate = true;
                new Thread(new ExcludeDuplicateItem()).start();
            }
        }
        finally
        {
            closeFileStream(in, bufferedInputStream, fileInputStream);
        }
    }

    /**
     * Shift used on the map size in traverseFile: size >> 3 is one eighth, so with 200 distinct
     * keys more than 25 repeats start compaction.
     */
    private int EXCLUDE_DUPLICATE_THRESHOLD = 3;

    /**
     * Rewrites the log with one record per key: reads every record, writes the latest values to
     * config.tmp with truncation, then renames that file over config. Every offset can change, so
     * holders of offsets must reload them, which the watcher gives them the chance to do.
     */
    protected class ExcludeDuplicateItem implements Runnable
    {
        @Override
        public void run()
        {
            // Also set here, so the flag is raised for the whole run however the thread was
            // started.
            isExcludingDuplicate = true;
            DataInputStream in = null;
            BufferedInputStream bufferedInputStream = null;
            FileInputStream fileInputStream = null;

            try
            {
                fileInputStream = mContext.openFileInput(FILE_NAME);
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                in = new DataInputStream(bufferedInputStream);
                HashMap<String, String> tempKvs = new HashMap<String, String>();
                while (in.read() != -1)
                {
                    Long offset = in.readLong();
                    String key = in.readUTF();
                    String value = in.readUTF();

                    // put replaces earlier values, so only the newest value of each key reaches
                    // the temp file.
                    tempKvs.put(key, value);
                }

                // Written to a separate file, so config stays complete until the rename replaces
                // it.
                saveAll(tempKvs, false, FILE_NAME_TMP);
                renameAppFile(FILE_NAME_TMP, FILE_NAME);

                if (watcher != null){
                    // The watcher is called after the rename, so writes held during compaction are
                    // appended to the new file.
                    watcher.successExecuted();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if (watcher != null){
                    // Nothing was renamed, so writes held during compaction go to the old file.
                    watcher.successExecuted();
                }
            } finally {
                try
                {
                    // Cleared only after the watcher returns, so the watcher still sees the flag
                    // set while it flushes held writes.
                    isExcludingDuplicate = false;
                    closeFileStream(in, bufferedInputStream, fileInputStream);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans the whole log, so this call can also start a compaction thread.
     */
    protected HashMap<String, Long> getAllKeyAndOffset() throws IOException
    {
        HashMap<String, Long> kvs = new HashMap<String, Long>();
        try {
            traverseFile(kvs, true);
        } catch (Throwable throwable) {
            // A missing or truncated file yields the entries read so far.
        }

        return kvs;
    }

    protected HashMap<String, String> getAllKeyAndValue() throws IOException
    {
        HashMap<String, String> kvs = new HashMap<String, String>();

        try {
            traverseFile(kvs, false);
        } catch (Throwable throwable) {
            // A missing or truncated file yields the entries read so far.
        }

        return kvs;
    }

    /**
     * Appends one record to config and returns its offset; MODE_APPEND creates a missing file, so
     * the first record starts at offset 0.
     */
    public long writeOneKeyValue(String key, String value) throws IOException
    {

        FileOutputStream fileOutputStream = mContext.openFileOutput(FILE_NAME, Context.MODE_APPEND);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 256);
        DataOutputStream out = new DataOutputStream(bufferedOutputStream);

        try
        {
            // Read before anything is written, because the current file length is where the new
            // record will start.
            long fileCapacity = fileOutputStream.getChannel().size();
            return formatWrite(out, fileCapacity, key, value);
        }
        finally
        {
            closeFileStream(out, bufferedOutputStream, fileOutputStream);
        }
    }

    /**
     * Returns the value of the record starting at seekTo, an offset from formatWrite; an offset at
     * or past the end of the file yields EMPTY_STRING through formatRead.
     */
    public String readByOffset(long seekTo) throws IOException
    {
        FileInputStream fileInputStream = mContext.openFileInput(FILE_NAME);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        DataInputStream in = new DataInputStream(bufferedInputStream);

        try
        {
            in.skip(seekTo);
            return formatRead(in);
        }
        finally
        {
            closeFileStream(in, bufferedInputStream, fileInputStream);
        }
    }
}
