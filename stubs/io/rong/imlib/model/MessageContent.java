/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: the body of a chat message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
