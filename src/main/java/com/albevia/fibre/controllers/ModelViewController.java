/*
 * Base class that holds an activity, a fragment manager, a view and a model, all given once at
 * construction and exposed through getters with no setters. Subclasses bind the two in initialise.
 * View and Model are type parameters, not Android classes.
 */
package com.albevia.fibre.controllers;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Generic class to control a View bound to a Model.
 */
public abstract class ModelViewController<View, Model> {

    // ========================================================
    // Member variables
    // ========================================================

    private FragmentManager fragmentManager;
    /**
     * Kept as an Activity rather than a plain Context, so subclasses can use it wherever an
     * activity is required, such as showing alerts.
     */
    private Activity context;

    private View view;
    private Model model;

    // ========================================================
    // Constructors
    // ========================================================

    public ModelViewController(final Activity context, final FragmentManager fragmentManager, final View view, final Model model) {
        // Nothing here checks for null; each reference is stored as passed and is never replaced
        // afterwards.
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.view = view;
        this.model = model;
    }

    // ========================================================
    // Properties
    // ========================================================

    public Activity getActivity() {
        // Returns the Activity passed to the constructor under the name context.
        return context;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public View getView() {
        return view;
    }

    public Model getModel() {
        return model;
    }

    // ========================================================
    // Methods
    // ========================================================

    public abstract void initialise();

}
