// Stand-in for Google Play services' SupportMapFragment: the real one needs the Play services app, which this machine lacks.
// It shows a plain view and hands its GoogleMap to getMapAsync callbacks once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank View stands where the real fragment shows a MapView that draws the map; a later
        // view reuses the same GoogleMap.
        View view = new View(inflater.getContext());
        if (map == null)
            map = new GoogleMap(view);
        else
            map.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks)
            callback.onMapReady(map);
    }

    /** Calls back at once when the map's view exists, otherwise once it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null)
            callback.onMapReady(map);
        else
            pending.add(callback);
    }
}
