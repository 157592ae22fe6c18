/*
 * Serves string configuration values backed by the record log in PropertyBase, keeping a
 * key-to-offset map so find reads one record instead of scanning the file. Reads pass through a
 * 32-entry access-ordered cache that save evicts per key and batchSave empties. While the base
 * class compacts the log, save and appending batchSave hold entries in KVCache; the watcher then
 * reloads offsets from the rewritten file and appends the held entries. handleJsonString applies a
 * server reply's dynamicConfigs only when its iUpdateTime is larger than the one in the header
 * file; initialize must run first, since the maps and cache start as null.
 */
package com.tencent.imsdk.config;

import android.content.Context;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PropertyManager extends PropertyBase
{
    /**
     * Offset of each key's newest record in config; replaced after compaction and after a full
     * rewrite.
     */
    private HashMap<String, Long> keyAndOffsetMap = null;
    /**
     * Writes received during compaction, flushed by the watcher; a repeated key keeps only its
     * last value.
     */
    private HashMap<String, String> KVCache = null;
    private LRUCache<String, String> lruCache = null;

    private void printErrorMessage(IOException ex)
    {
        if (ex != null)
        {
            IMLogger.e(ex.getMessage());
        }
    }

    /**
     * Runs on the compaction thread after the rewrite, or after one that failed. It reads back the
     * offsets the rewrite moved, then appends the writes held during compaction and records their
     * new offsets.
     */
    private PropertyBase.EventWatcher watcher = new PropertyBase.EventWatcher()
    {

        @Override
        public void successExecuted() {
            try {
                keyAndOffsetMap = getAllKeyAndOffset();
            } catch (IOException e) {
                printErrorMessage(e);
            }

            // KVCache is created before the watcher is registered in initialize, so it is not null
            // here.
            if (KVCache.size() > 0)
            {
                IMLogger.d("Postpone persist KVCache ...");
                batchSave(KVCache, true);
                KVCache.clear();
            }
        }
    };

    @Override
    public void initialize(Context context)
    {
        // Each field is created only while null, so a second call keeps the existing maps, cache
        // and watcher; loading the offsets scans the log and can start compaction on another
        // thread.
        try
        {
            super.initialize(context);
            IMConfig.initialize(context);
            if (keyAndOffsetMap == null)
            {
                keyAndOffsetMap = getAllKeyAndOffset();
            }
            if (KVCache == null)
            {
                KVCache = new HashMap<String, String>();
                setExcludeDuplicateWatcher(watcher);
            }
            if (lruCache == null)
            {
                lruCache = new LRUCache<String, String>(LRUCache.CAPACITY);
            }
        }
        catch (FileNotFoundException e)
        {
            printErrorMessage(e);
        }
        catch (IOException e)
        {
            printErrorMessage(e);
        }
    }

    /**
     * Appends to the log at once unless compaction is running, in which case the value waits in
     * KVCache; I/O errors are only logged.
     */
    @Override
    public void save(String key, String value)
    {
        try
        {
            if (isExcludingDuplicate) {
                KVCache.put(key, value);
            } else {
                long offset = writeOneKeyValue(key, value);
                keyAndOffsetMap.put(key, offset);
                // Evicted rather than updated, so the next find reads the new record from disk.
                lruCache.remove(key);
            }
        }
        catch (FileNotFoundException e)
        {
            printErrorMessage(e);
        }
        catch (IOException e)
        {
            printErrorMessage(e);
        }
    }

    @Override
    public void update(String key, String value)
    {
        // Same as save: the log is append-only, so an update is just a newer record for the key.
        save(key, value);
    }

    /**
     * Tries the read cache, then the offset map; an unknown key or an I/O error returns
     * EMPTY_STRING.
     */
    @Override
    public String find(String key)
    {
        try
        {
            String result = EMPTY_STRING;
            // save evicts the key it writes and batchSave clears lruCache, so a cached value is the
            // newest one.
            if ((lruCache != null) && lruCache.containsKey(key))
            {
                result = lruCache.get(key);
            } else if ((keyAndOffsetMap != null) && keyAndOffsetMap.containsKey(key))
            {
                long offset = keyAndOffsetMap.get(key);
                result = readByOffset(offset);
                // Only values read from disk are cached, under the requested key.
                lruCache.put(key, result);
            }
            return result;
        }
        catch (FileNotFoundException e)
        {
            printErrorMessage(e);
        }
        catch (IOException e)
        {
            printErrorMessage(e);
        }
        return EMPTY_STRING;
    }

    /**
     * Called by the watcher to flush KVCache and by handleJsonString to append server entries; kvs
     * itself is only read.
     */
    public void batchSave(HashMap<String, String> kvs, boolean isAppend)
    {
        lruCache.clear();
        // With isAppend true, records are appended and their offsets merged into the map. With
        // false, the file is rewritten and the map is replaced by the returned offsets.
        if (isAppend) {
            // During compaction the records are held in KVCache as save holds them; the watcher's
            // own flush of KVCache goes to the file.
            if (isExcludingDuplicate && kvs != KVCache) {
                KVCache.putAll(kvs);
                return;
            }
            try
            {
                HashMap<String, Long> tempMap = super.saveAll(kvs, isAppend);
                // putAll overwrites offsets for the keys just written and keeps those of all other
                // keys.
                keyAndOffsetMap.putAll(tempMap);
            }
            catch (FileNotFoundException e)
            {
                printErrorMessage(e);
            }
            catch (IOException e)
            {
                printErrorMessage(e);
            }

        } else {
            try
            {
                keyAndOffsetMap = super.saveAll(kvs, isAppend);
            }
            catch (FileNotFoundException e)
            {
                // The file could not be opened, so it and the map are unchanged.
                printErrorMessage(e);
            }
            catch (IOException e)
            {
                printErrorMessage(e);
                try {
                    // The rewrite stopped partway: map the records the file holds now.
                    keyAndOffsetMap = getAllKeyAndOffset();
                } catch (IOException ex) {
                    printErrorMessage(ex);
                }
            }
        }
    }

    /**
     * Scans the whole file rather than the caches, so it returns what is on disk, the last value
     * of each key, and can start compaction.
     */
    public HashMap<String, String> getAll()
    {
        HashMap<String, String> keyValue = new HashMap<String, String>();

        try
        {
            return getAllKeyAndValue();
        }
        catch (FileNotFoundException e)
        {
            printErrorMessage(e);
        }
        catch (IOException e)
        {
            printErrorMessage(e);
        }
        catch (Throwable throwable)
        {
            // Any other failure yields an empty map.
        }

        return keyValue;
    }

    /**
     * Returns the "AGameId" object only when "desc" equals SUCCESS ignoring case; a missing "desc"
     * throws JSONException, and a missing "AGameId" gives null.
     */
    private JSONObject checkRequestRet(String strContent) throws JSONException, NullPointerException
    {
        String strDesc = "";
        JSONObject jsonObj = new JSONObject(strContent);

        strDesc = jsonObj.getString("desc");

        if ("SUCCESS".equalsIgnoreCase(strDesc))
        {
            return jsonObj.optJSONObject("AGameId");
        }

        return null;
    }

    /**
     * Returns the entries applied from the reply; it is empty when desc is not SUCCESS, AGameId is
     * absent, or iUpdateTime is not larger than the local value.
     */
    public HashMap<String, String> handleJsonString(String content)
    {
        HashMap<String, String> keyValue = new HashMap<String, String>();

        try
        {
            IMLogger.d("Header : " + readFileHeader());
            String strLocalIUpdateTime = readFileHeader();
            JSONObject jsonObjAGameId = checkRequestRet(content);

            if (jsonObjAGameId != null)
            {
                String strNetIUpdateTime = jsonObjAGameId.getString("iUpdateTime");
                Long netTime = Long.parseLong(strNetIUpdateTime);
                Long localTime = Long.parseLong(strLocalIUpdateTime);

                // Example: header "1", the value initialize writes, and iUpdateTime "20" give 20 >
                // 1, so the configs are stored and the header becomes "20"; a later reply with
                // "20" is then ignored.
                if (netTime > localTime)
                {
                    JSONObject jsonObjAConfigs = jsonObjAGameId.getJSONObject("dynamicConfigs");
                    Iterator iter = jsonObjAConfigs.keys();

                    while (iter.hasNext())
                    {
                        String key = iter.next().toString();
                        // toString turns numbers, booleans and nested objects into their JSON
                        // text, so every value is stored as a string.
                        String value = jsonObjAConfigs.get(key).toString();

                        IMLogger.d("key = " + key + ", value = " + value);
                        keyValue.put(key, value);
                    }

                    batchSave(keyValue, true);
                    // The header is updated after the entries are saved, so a reply without them
                    // leaves the update time to be applied again.
                    addFileHeader(strNetIUpdateTime, true);
                }
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            printErrorMessage(e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Access-ordered LinkedHashMap: get moves an entry to the end, and removeEldestEntry drops the
     * least recently used entry once a put grows the map past capacity. Example: with capacity 32,
     * putting a 33rd key evicts the entry touched longest ago.
     */
    private class LRUCache<K, V> extends LinkedHashMap<K, V>
    {
        private int capacity;
        public final static int CAPACITY = 32;

        LRUCache(int capacity)
        {
            super(16, (float) 0.75, true);
            this.capacity = capacity;
        }

        protected boolean removeEldestEntry(Map.Entry<K,V> eldest)
        {
            return size() > capacity;
        }
    }
}
