/*
 * Declares an empty public class with no fields or methods.
 */
package com.DalveFen.Screens.support;

public class ImageSetter  {
}
