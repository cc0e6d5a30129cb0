// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not on the class
// path here): an androidx Fragment showing a plain, empty MapView. Each view it creates gets a
// GoogleMap stand-in, handed to getMapAsync callbacks on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks asked for before the view (and so the map) exists. */
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(map, callback);
        }
        pendingCallbacks.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** Must be called on the main thread; the callback runs later on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (map != null) {
            deliver(map, callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final GoogleMap readyMap, final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            // A map whose view has been destroyed meanwhile is not handed out.
            if (map == readyMap) {
                callback.onMapReady(readyMap);
                readyMap.scheduleInitialCameraChange();
            }
        });
    }
}
