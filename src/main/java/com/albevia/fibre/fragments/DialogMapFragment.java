/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.albevia.fibre.fragments;

public class DialogMapFragment
{
}
