/*
 * A UI column requests one of the enumerated actions, passing optional extra arguments through to
 * the listener.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.columns.UIColumn;

public interface UIColumnActionRequestListener {
    enum ActionEnum {Lookup, Refresh, Clear, CustomAction, Calculator};
    void onActionRequested(UIColumn column, ActionEnum action, Object... listenerArgs);
}
