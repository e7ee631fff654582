package com.albevia.common.classes;

/**
 * Base of the application constants (com.albevia.fibre.classes.Constants); it holds none itself.
 */
public class Constants {
}
