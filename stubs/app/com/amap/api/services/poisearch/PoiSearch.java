package com.amap.api.services.poisearch;

// Replacement of AMap's POI search over the place data: with a bound, the places within its
// radius, nearest first; without one, the places of the query's city; both filtered by the
// keyword and cut into pages. Answers on the main thread with code 1000.

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query, city;
        int pageSize = 20, pageNum = 1;

        /**
         * The category argument is dropped here, so every keyword match is returned, whereas
         * AMap's query uses the category to limit results to certain POI types.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<Place> found = new ArrayList<>();
        for (Place p : Place.ALL) {
            if ((bound != null ? p.distance(bound.center) <= bound.radius : p.inCity(query.city)) && p.matches(query.query)) {
                found.add(p);
            }
        }
        if (bound != null) {
            Collections.sort(found, (a, b) -> Double.compare(a.distance(bound.center), b.distance(bound.center)));
        }
        final ArrayList<PoiItem> pois = new ArrayList<>();
        int from = (Math.max(1, query.pageNum) - 1) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            pois.add(new PoiItem(found.get(i)));
        }
        final OnPoiSearchListener l = listener;
        Place.post(() -> l.onPoiSearched(new PoiResult(pois), 1000));
    }
}
