/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.albevia.fibre.classes;

public class MenuItems {
}
