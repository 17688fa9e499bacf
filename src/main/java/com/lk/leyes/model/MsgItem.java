/*
 * Holds one message-list entry as five string properties, with a no-argument constructor plus
 * getters and setters so bean-based JSON mapping can fill it. Nothing here checks or converts the
 * values.
 */
package com.lk.leyes.model;

/**
 * 类描述：消息列表项（queryMessage的resultList）
 * <br>isRead "0"为未读；previewImageUrl为空时不显示图片
 */
public class MsgItem {
	private String messageId;
	private String title;
	private String time;
	/**
	 * Kept as a string, so a read check must compare text, for example "0".equals(getIsRead()),
	 * not a number.
	 */
	private String isRead;
	private String previewImageUrl;

	public MsgItem() {
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}
}
