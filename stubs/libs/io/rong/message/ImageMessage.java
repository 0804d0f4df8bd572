// Stand-in for io.rong.message.ImageMessage: an image message's content (the image's remote address).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private final Uri remoteUri;

	public ImageMessage(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
