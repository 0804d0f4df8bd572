// Stand-in for io.rong.message.RichContentMessage: a rich (text and picture) message's content.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

	private final String content;

	public RichContentMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
