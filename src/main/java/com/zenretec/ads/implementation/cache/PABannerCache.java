package com.zenretec.ads.implementation.cache;

import android.graphics.Color;
import android.util.Log;

import com.zenretec.ads.implementation.network.PAAdJsonResponse;
import com.zenretec.ads.statistics.PAAdStatisticsManager;

import java.util.ArrayList;

/**
 * Class that implements the logic of caching ads.
 * 
 * 
 */
public class PABannerCache {
    private ArrayList<PAAdJsonResponse> bannerCache;
    private int bannerCapacity;
    private PAAdStatisticsManager pAAdStatisticsManager;

    /**
     * Constructor that initializes the cache.
     * 
     * @param capacity
     *            Initializes cache with specified capacity
     */
    public PABannerCache(int capacity) {
        bannerCapacity = capacity + 1;
        bannerCache = new ArrayList<PAAdJsonResponse>(bannerCapacity);
        pAAdStatisticsManager = PAAdStatisticsManager.getSingletonStatisticsManager();
        String text = "Cache Size = " + getSize();
        pAAdStatisticsManager.setTextInCacheSize(text, Color.WHITE);
    }

    /**
     * Adds banner to the cache.
     * 
     * @param pAAdResponse
     *            Ad response to store
     */
    public void addNewBannerToCache(PAAdJsonResponse pAAdResponse) {
        bannerCache.add(pAAdResponse);
        Log.d("PA", "After add, current cache size = " + getSize());
        String text = "Cache Size = " + getSize();
        pAAdStatisticsManager.setTextInCacheSize(text, Color.WHITE);
    }

    /**
     * Retrieves the first ad in the cache without removing it.
     * 
     * @return the first ad, or null if the cache is empty
     */
    public PAAdJsonResponse getAdFromCache() {
        PAAdJsonResponse response = null;
        // We use the inherent check to see if it is null here.
        if (hasBanner()) {
            response = bannerCache.get(0);
        } else {
            Log.d("PA", "Cache is empty");
        }
        return response;
    }

    /**
     * Removes the first ad from the cache.
     * 
     */
    public void rollOverCache() {
        // We use the inherent check to see if it has a banner in here.
        if (hasBanner()) {
            bannerCache.remove(0);
            Log.d("PA", "Cache size after removing the first ad is = " + getSize());
        } else {
            Log.d("PA", "Cache has no banners");
        }
        String text = "Cache Size = " + getSize();
        pAAdStatisticsManager.setTextInCacheSize(text, Color.WHITE);
    }
    
    /**
     * Checks if the bannerCache has capacity to hold a banner.
     * 
     * @return true if another banner fits
     */
    public boolean canAddBanner(){
        if(bannerCache == null){
            return false;
        } else {
            return bannerCache.size() < bannerCapacity;
        }        
    }

    /**
     * Checks the size of the cache
     * 
     * @return number of cached ads, not counting the first entry
     */
    private int getSize() {
        int size = 0;
        if (bannerCache != null && bannerCache.size() > 0) {
            // The first entry is not counted.
            size = bannerCache.size() - 1;
        }
        return size;
    }

    /**
     * Checks to see if we have any ads stored in our cache so that ads aren't
     * shown when there is none available.
     * 
     * @return true if the cache holds at least one ad
     */
    public boolean hasBanner() {
        if (bannerCache != null) {
            return bannerCache.size() > 0;
        } else {
            return false;
        }
    }
}
