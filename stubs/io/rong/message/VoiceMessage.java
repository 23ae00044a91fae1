/*
 * Stand-in for the Rong IM SDK (io.rong), which no registry serves: a voice chat message. The
 * stand-in's chat screen sends text only, so it carries nothing.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
