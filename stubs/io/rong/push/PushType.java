/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: the channel a push came by.
 */
package io.rong.push;

public enum PushType { RONG }
