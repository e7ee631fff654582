/*
 * Single-method listener that receives one Date value from its callers.
 */
package com.albevia.common.listeners;

import java.util.Date;

public interface DateListener {
    void listen(Date value);
}
