package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK, which no registry serves: an image given by its local path.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}

	@Override
	public boolean checkArgs() {
		return imagePath != null && imagePath.length() > 0;
	}
}
