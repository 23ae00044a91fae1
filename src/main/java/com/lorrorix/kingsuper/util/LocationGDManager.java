/*
 * Declares an empty class with no members.
 */
package com.lorrorix.kingsuper.util;

public class LocationGDManager
{
}
