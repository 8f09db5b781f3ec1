/*
 * In-memory store of loaded ad adapters, shared through a lazily created singleton and grouped
 * first by an ad type key, then by placement id, into lists kept in insertion order. Adapters
 * enter through pushCache and leave through popCache, popAllCaches, either invalidate overload, or
 * refresh. Every insert and removal is reported to the optional listener while the instance lock
 * is held. The hasCache and cacheCount queries scan lists without removing anything, though a
 * lookup creates an empty group for a type seen for the first time. The invalidate overloads and
 * refresh also invalidate the adapter they remove, whereas popped adapters are returned untouched
 * to the caller.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DGAdCacheDataBase {
    /**
     * Callbacks run inside the synchronized methods on the calling thread, so a listener that
     * calls back into this database re-enters the lock it already holds.
     */
    public interface DGAdCacheDataBaseListener {
        void onCacheDidInsert(DGAdCacheDataBase dataBase, DGAdAdapter adapter);
        void onCacheDidRemove(DGAdCacheDataBase dataBase, DGAdAdapter adapter);
    }

    private static DGAdCacheDataBase mInstance;

    /**
     * Synchronized on the class so that two threads racing on the first call cannot create two
     * instances.
     */
    public static synchronized DGAdCacheDataBase getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DGAdCacheDataBase();
        }

        return mInstance;
    }

    /**
     * Gives the outer key for each type, where Interstitial maps to "fullscreen". Any other type
     * logs an error and returns null, which makes dictForAdType return null, so callers answer
     * false, 0 or null, or do nothing.
     */
    public static String keyForAdType(DGAdType adType)
    {
        switch (adType)
        {
            case Banner:
                return "banner";
            case Hbanner:
                return "hbanner";
            case Bbanner:
                return "bbanner";
            case Interstitial:
                return "fullscreen";
            case RewardedVideo:
                return "rewardedvideo";
            case Native:
                return "native";
            default:
                DGAdLog.e("DGAdCacheDataBase keyForAdType:%s", adType);
                break;
        }

        return null;
    }

    private DGAdCacheDataBaseListener mListener = null;
    /**
     * Outer key from keyForAdType, inner key the placement id; each list holds the oldest adapter
     * at index 0.
     */
    private Map<String, Map<String, ArrayList<DGAdAdapter>>> mDataBase = new HashMap<>();

    /**
     * The listener accessors are not synchronized, unlike the cache methods.
     */
    public DGAdCacheDataBaseListener getListener() {
        return mListener;
    }

    public void setListener(DGAdCacheDataBaseListener listener) {
        mListener = listener;
    }

    /**
     * A non-empty map does not prove a cache exists, because pops can leave empty lists under
     * their keys, so each list size is checked.
     */
    public synchronized boolean hasCache(DGAdType adType)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            if (entry.getValue().size() > 0) // has some adapter
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: placements holding 2 and 1 adapters give 3, and an empty list left by popCache adds
     * 0.
     */
    public synchronized int cacheCount(DGAdType adType)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return 0;
        }

        int count = 0;
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            count += entry.getValue().size();
        }

        return count;
    }

    /**
     * Counts adapters for which DGAdStrategy.gradeHitTest accepts them, passing the requested
     * grade first and the adapter's grade value second.
     */
    public synchronized int cacheCount(DGAdType adType, long grade)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return 0;
        }

        int count = 0;
        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (int i = 0; i < entry.getValue().size(); i++)
            {
                DGAdAdapter adapter = entry.getValue().get(i);

                if (DGAdStrategy.gradeHitTest(grade, adapter.getGrade().getValue()))
                {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * A null id makes cacheForAd log an error and return null, so this answers false.
     */
    public synchronized boolean hasCache(DGAdType adType, String sdkPlacementId)
    {
        return (cacheForAd(adType, sdkPlacementId) != null);
    }

    public synchronized boolean hasCache(DGAdType adType, DGAdPlatform platform)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (int i = 0; i < entry.getValue().size(); i++)
            {
                DGAdAdapter adapter = entry.getValue().get(i);


                if (adapter.getPlatform() == platform)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for the first adapter whose subscription flag equals isSubs and whose platform is not
     * the excluded one.
     */
    public synchronized boolean hasCacheByExcluding(DGAdType adType, DGAdPlatform platformExcluded, boolean isSubs)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (int i = 0; i < entry.getValue().size(); i++)
            {
                DGAdAdapter adapter = entry.getValue().get(i);

                if ((adapter.getIsSubs() == isSubs) && (adapter.getPlatform() != platformExcluded))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The hit decision for the mask is left to each adapter platform's isPlatformHit.
     */
    public synchronized boolean hasCacheByIncluding(DGAdType adType, long mask)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (int i = 0; i < entry.getValue().size(); i++)
            {
                DGAdAdapter adapter = entry.getValue().get(i);

                if (adapter.getPlatform().isPlatformHit(mask))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same test and argument order as the grade count, but stops at the first hit.
     */
    public synchronized boolean hasCache(DGAdType adType, long grade)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (int i = 0; i < entry.getValue().size(); i++)
            {
                DGAdAdapter adapter = entry.getValue().get(i);

                if (DGAdStrategy.gradeHitTest(grade, adapter.getGrade().getValue()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Searches only the list under the adapter's own placement id and matches by reference, not
     * equals. The listener is told before adapter.invalidate runs, so it can still read the
     * adapter's info map.
     */
    public synchronized boolean invalidate(DGAdAdapter adapter)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        ArrayList<DGAdAdapter> list = dict.get(adapter.sdkPlacementId());
        if (list == null)
        {
            return false;
        }

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) == adapter)
            {
                list.remove(i);

                if (mListener != null)
                {
                    mListener.onCacheDidRemove(this, adapter);
                }

                adapter.invalidate();

                return true;
            }
        }

        return false;
    }

    /**
     * Removes at most one adapter, the first in HashMap iteration order whose platform matches.
     * Here gradeHitTest receives the adapter's grade first and the given grade second.
     */
    public synchronized boolean invalidate(DGAdType adType, DGAdPlatform platform, long grade)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return false;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            ArrayList<DGAdAdapter> list = entry.getValue();
            for (int i = 0; i < list.size(); i++)
            {
                DGAdAdapter adapter = list.get(i);

                if ((adapter.getPlatform() == platform) && DGAdStrategy.gradeHitTest(adapter.getGrade().getValue(), grade))
                {
                    DGAdLog.d("DGAdCacheDataBase invalidate: adapter.grade=%s by %d", adapter.getGrade(), grade);

                    // Removing by index inside the loop is followed at once by a return, so the
                    // loop never continues over shifted indices.
                    list.remove(i);

                    if (mListener != null)
                    {
                        mListener.onCacheDidRemove(this, adapter);
                    }

                    adapter.invalidate();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes the oldest adapter, since pushCache appends to the end. The adapter is not
     * invalidated, and an emptied list stays under its key.
     */
    public synchronized DGAdAdapter popCache(DGAdType adType, String sdkPlacementId)
    {
        if (sdkPlacementId == null)
        {
            DGAdLog.e("DGAdCacheDataBase popCache: sdkId is nil!");
            return null;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return null;
        }

        ArrayList<DGAdAdapter> list = dict.get(sdkPlacementId);
        if ((list == null) || list.isEmpty())
        {
            return null;
        }

        DGAdAdapter adapter = list.get(0);
        list.remove(0);

        if (mListener != null)
        {
            mListener.onCacheDidRemove(this, adapter);
        }

        DGAdLog.d("DGAdCacheDataBase popCache:%s %s", adapter.getPlatformId(), adapter.getAdType());

        return adapter;
    }

    /**
     * Detaches the whole list for the placement and returns it, notifying the listener once per
     * adapter without invalidating any. When the id is null, the type is unmapped or no groups
     * exist, it returns null; when the list is missing or empty, it returns that null or empty
     * list and leaves the key in place.
     */
    public synchronized ArrayList<DGAdAdapter> popAllCaches(DGAdType adType, String sdkPlacementId)
    {
        if (sdkPlacementId == null)
        {
            DGAdLog.e("DGAdCacheDataBase popAllCaches: sdkId is nil!");
            return null;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return null;
        }

        ArrayList<DGAdAdapter> list = dict.get(sdkPlacementId);
        if ((list == null) || list.isEmpty())
        {
            return list;
        }

        dict.remove(sdkPlacementId);
        if (mListener != null)
        {
            for(int i = 0; i < list.size(); i++) {
                mListener.onCacheDidRemove(this, list.get(i));
            }
        }

        return list;
    }

    /**
     * An adapter with a null placement id is invalidated and dropped without any listener call. An
     * unmapped type returns silently, leaving the adapter untouched. The same adapter pushed twice
     * is stored twice.
     */
    public synchronized void pushCache(DGAdAdapter adapter)
    {
        if (adapter.sdkPlacementId() == null)
        {
            DGAdLog.e("DGAdCacheDataBase pushCache: adapter.sdkPlacementId() is nil!");

            adapter.invalidate();
            return;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adapter.getAdType());
        if (dict == null)
        {
            return;
        }

        ArrayList<DGAdAdapter> list = dict.get(adapter.sdkPlacementId());
        if (list == null)
        {
            list = new ArrayList<>();
            dict.put(adapter.sdkPlacementId(), list);
        }

        list.add(adapter);

        DGAdLog.d("DGAdCacheDataBase pushCache:%s %s", adapter.getPlatformId(), adapter.getAdType());

        if (mListener != null)
        {
            mListener.onCacheDidInsert(this, adapter);
        }
    }

    /**
     * The explicit iterator lets entries be removed during the loop without a
     * ConcurrentModificationException. Unlike the invalidate overloads, this removes every expired
     * adapter, notifying the listener and then invalidating each one.
     */
    public synchronized void refresh(DGAdType adType)
    {
        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return;
        }

        for (Map.Entry<String, ArrayList<DGAdAdapter>> entry : dict.entrySet())
        {
            for (Iterator<DGAdAdapter> iterator = entry.getValue().iterator(); iterator.hasNext();) {
                DGAdAdapter adapter = iterator.next();

                if (adapter.isExpired() == true) {
                    DGAdLog.d("DGAdCacheDataBase refresh isExpired: %s %s", adapter.getPlatformId(), adapter.getAdType());
                    iterator.remove();

                    if (mListener != null) {
                        mListener.onCacheDidRemove(this, adapter);
                    }

                    adapter.invalidate();
                }
            }
        }
    }

    /**
     * Creates the inner map on first use, so even a read-only query inserts an empty group; it
     * returns null only for a type keyForAdType cannot map.
     */
    private Map<String, ArrayList<DGAdAdapter>> dictForAdType(DGAdType adType)
    {
        String key = keyForAdType(adType);
        if (key == null)
        {
            return null;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = mDataBase.get(key);
        if (dict == null)
        {
            dict = new HashMap<>();
            mDataBase.put(key, dict);
        }

        return dict;
    }

    /**
     * Peeks at the oldest adapter for the placement without removing it.
     */
    private DGAdAdapter cacheForAd(DGAdType adType, String sdkPlacementId)
    {
        if (sdkPlacementId == null)
        {
            DGAdLog.e("DGAdCacheDataBase cacheForAd: sdkId is nil!");
            return null;
        }

        Map<String, ArrayList<DGAdAdapter>> dict = dictForAdType(adType);
        if ((dict == null) || dict.isEmpty())
        {
            return null;
        }

        ArrayList<DGAdAdapter> list = dict.get(sdkPlacementId);
        if ((list == null) || list.isEmpty())
        {
            return null;
        }

        return list.get(0);
    }
}
