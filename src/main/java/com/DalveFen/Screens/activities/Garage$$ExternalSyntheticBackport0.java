/*
 * Declares an empty final class with no members in this package.
 */
package com.DalveFen.Screens.activities;

public final class Garage$$ExternalSyntheticBackport0
{
}
