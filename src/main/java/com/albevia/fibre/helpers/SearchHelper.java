/*
 * Declares an empty public helper class with no fields or methods.
 */
package com.albevia.fibre.helpers;

public class SearchHelper {

}
