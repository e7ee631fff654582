/*
 * An EditText that tells one ValueChangeListener when an edit counts as finished. That happens one
 * second after the last text change, or when the field loses focus with an unreported change, or
 * at once on every change while the delay is disabled. Every constructor installs the same lazily
 * built text watcher and focus listener. The hasTextChanged flag links these paths: each text
 * change sets it and a delivered notification clears it, so once an edit is reported neither the
 * timer nor focus loss reports it again.
 */
package com.albevia.fibre.mvc;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class EnhancedEditText extends EditText {

    public interface ValueChangeListener {
        void listen(EnhancedEditText view);
    }

    /**
     * Delay in milliseconds, as postDelayed expects; each text change restarts it.
     */
    public static final int TIMER_DELAY = 1000;
    private Runnable timerRunnable;
    private Handler timerHandler;
    private TextWatcher internalTextWatcher;
    private View.OnFocusChangeListener focusChangeListener;

    private ValueChangeListener valueChangeListener;

    private boolean isTimerDisabled;
    /**
     * Set by every text change and cleared only after a listener has been called; with no listener
     * set it stays true.
     */
    private boolean hasTextChanged;

    public EnhancedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialiseEventHandlers();
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialiseEventHandlers();
    }

    public EnhancedEditText(Context context) {
        super(context);
        initialiseEventHandlers();
    }

    private void initialiseEventHandlers() {

        addTextChangedListener(getInternalTextWatcher());

        // A View keeps a single focus listener, so an outside call to setOnFocusChangeListener
        // replaces this one and ends focus-loss reporting.
        setOnFocusChangeListener(getFocusChangeListener());

    }

    /**
     * Makes each later text change notify the listener at once; a timer already posted is not
     * cancelled and still runs, but finds nothing to report if the change was already delivered.
     */
    public void disableDelayedValueChange() {
        isTimerDisabled = true;
    }

    public void enableDelayedValueChange() {
        isTimerDisabled = false;
    }

    private TextWatcher getInternalTextWatcher() {
        if(internalTextWatcher == null) {
            internalTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    handleAfterTextChanged();
                }
            };
        }
        return internalTextWatcher;
    }

    private void handleAfterTextChanged() {
        hasTextChanged = true;

        if(isTimerDisabled) {
            handleValueChanged();
            return;
        }

        // Removing the pending runnable before reposting restarts the delay on each keystroke:
        // keys typed 300 ms apart produce a single report 1000 ms after the last one.
        getTimerHandler().removeCallbacks(getTimerRunnable());
        getTimerHandler().postDelayed(getTimerRunnable(), TIMER_DELAY);
    }

    private View.OnFocusChangeListener getFocusChangeListener() {
        if(focusChangeListener == null) {
            focusChangeListener = new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) return;

                    handleLostFocus();
                }
            };
        }
        return focusChangeListener;
    }

    private void handleLostFocus() {
        if(hasTextChanged) {
            handleValueChanged();
        }
    }

    private Handler getTimerHandler() {
        if(timerHandler == null) {
            // The no-argument Handler binds to the looper of the calling thread, so the delayed
            // runnable runs on the thread that first changed the text.
            timerHandler = new Handler();
        }
        return timerHandler;
    }

    private Runnable getTimerRunnable() {
        if(timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    if(hasTextChanged) {
                        handleValueChanged();
                    }
                }
            };
        }
        return timerRunnable;
    }

    public ValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * Returns without clearing hasTextChanged when no listener is set, so a listener set later can
     * still be told on focus loss.
     */
    private void handleValueChanged() {
        if(valueChangeListener == null) return;

        valueChangeListener.listen(this);
        hasTextChanged = false;
    }




}
