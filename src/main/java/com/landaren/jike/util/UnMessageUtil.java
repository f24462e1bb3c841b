package com.landaren.jike.util;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.message.model.Message;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import rx.Observable;

public class UnMessageUtil {
	public static Observable<LinkedHashSet<ChatMessage>> getUnreadMessages() {
		List<Message> messages = new ArrayList<>();

		Message.deleteAll(Message.class);

		if (JiKeApp.getInstance().unReadMessages != null && JiKeApp.getInstance().unReadMessages.size() > 0) {
			ArrayList<AVIMMessage> unReadMessages = new ArrayList<AVIMMessage>();
			unReadMessages.addAll(JiKeApp.getInstance().unReadMessages);
			for (AVIMMessage avimMessage: unReadMessages) {
				Message message = new Message();
				message.setConversationId(avimMessage.getConversationId());
				message.setMessageId(avimMessage.getMessageId());
				message.setMessaegFrom(avimMessage.getFrom());
				message.setContent(avimMessage.getContent());
				message.setTimestamp(avimMessage.getTimestamp());
				message.setReceiptTimestamp(avimMessage.getReceiptTimestamp());
				messages.add(message);
			}
			Message.saveAll(messages);
		}

		LinkedHashSet<ChatMessage> lastMessages = new LinkedHashSet<ChatMessage>();
  		List<Message> list = Message.order("timestamp desc").find(Message.class);
		for (Message message: list) {
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setConversationId(message.getConversationId());
			chatMessage.setFrom(message.getMessaegFrom());
			chatMessage.setContent(message.getContent());
			chatMessage.setTime(message.getTimestamp());
			lastMessages.add(chatMessage);
		}

		for (ChatMessage chatMessage: lastMessages) {
			chatMessage.setCount(Message.where("conversationId = ?",chatMessage.getConversationId()).count(Message.class) + "");
		}

		return lastMessages!= null ? Observable.just(lastMessages) : Observable.<LinkedHashSet<ChatMessage>>empty();
	}

}
