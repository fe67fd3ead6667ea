package com.amap.api.services.help;

// Replacement of AMap's input tips over the place data: the places whose city, district, name or
// address contains the typed text (within the query's city when it is limited to it); none for
// empty text. Answers on the main thread with code 1000.

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.Place;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (Place p : Place.ALL) {
            if (!TextUtils.isEmpty(query.keyword) && p.matches(query.keyword) && (!query.cityLimit || p.inCity(query.city))) {
                tips.add(new Tip(p));
            }
        }
        final InputtipsListener l = listener;
        Place.post(() -> l.onGetInputtips(tips, 1000));
    }
}
