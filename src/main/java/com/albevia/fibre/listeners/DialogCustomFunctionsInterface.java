/*
 * Lets a dialog ask, for given settings, whether custom functions are allowed and which names and
 * icon resource ids to show, then dispatch a chosen function with the hosting activity and current
 * LatLng.
 */
package com.albevia.fibre.listeners;

import androidx.fragment.app.FragmentActivity;

import com.albevia.fibre.classes.FibreSettings;
import com.google.android.gms.maps.model.LatLng;

public interface DialogCustomFunctionsInterface {
    <S extends FibreSettings> boolean getAllowCustomFunctions(S settings);
    <S extends FibreSettings> String[] getCustomFunctionNames(S settings);
    <S extends FibreSettings> int[] getCustomFunctionIconResourceIds(S settings);
    <S extends FibreSettings> void handleCustomFunction(S settings, FragmentActivity activity, String function, LatLng currentLatLng);
}
