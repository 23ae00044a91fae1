/*
 * Mutable pair of pixel offsets giving a tag point's position.
 */
package com.lorrorix.kingsuper.view.pictag;

public class ImageTagPointLocation
{
    public int left;
    public int top;
}
