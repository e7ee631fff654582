/*
 * Single-method callback that receives one Publication.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.valueobjects.Publication;

public interface PublicationListener {
    void listen(Publication publication);
}
