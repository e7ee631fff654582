// Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members. An androidx
// Fragment that shows a plain view and hands its stand-in GoogleMap to getMapAsync callers once
// the view is made (posted to the main thread, as the real fragment does).
package com.google.android.gms.maps;

import android.graphics.Color;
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
    private final List<OnMapReadyCallback> mapReadyCallbacks = new ArrayList<>();
    private GoogleMap googleMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a plain grey View stands in for the map, unlike the real fragment, which draws map
        // tiles and controls in it.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(229, 227, 223));
        if (googleMap == null) {
            googleMap = new GoogleMap(view);
        } else {
            googleMap.setView(view);
        }
        handOverMap();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapReadyCallbacks.add(callback);
        handOverMap();
    }

    private void handOverMap() {
        if (googleMap == null || mapReadyCallbacks.isEmpty()) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mapReadyCallbacks);
        mapReadyCallbacks.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(googleMap);
            }
        });
    }
}
