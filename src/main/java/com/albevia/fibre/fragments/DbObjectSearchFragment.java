/*
 * Supplies a search screen's view by inflating the search layout without attaching it, so the
 * fragment manager adds it to the container itself.
 */
package com.albevia.fibre.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.albevia.shared.R;

public class DbObjectSearchFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        return view;
    }
}
