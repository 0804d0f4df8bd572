// Stand-in for io.rong.imlib.model.MessageContent: the content of an instant message.
package io.rong.imlib.model;

public abstract class MessageContent {
}
