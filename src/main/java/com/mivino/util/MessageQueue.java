/*
 * Passes messages between threads through an unbounded blocking queue, with what == 1 reserved as
 * the quit signal. Producers call post, and a consumer loops on take, which blocks until a message
 * arrives. The quit variants may first drop pending messages, and quit(count) queues one signal
 * per consumer.
 */
package com.mivino.util;

import java.util.concurrent.LinkedBlockingQueue;

public final class MessageQueue{
	private final LinkedBlockingQueue<Message2> queue = new LinkedBlockingQueue<Message2>();

	public boolean quit(){
		return quit(true); // 清空列表
	}

	public boolean quit(boolean clear){
		if(clear){
			queue.clear(); // 清空其他尚未处理的消息
		}
		Message2 msg = new Message2();
		msg.what = 1;
		msg.obj = null;
		msg.arg = 0;
		return queue.offer(msg);
	}

	public boolean quit(int count){
		return quit(count, true); // 清空列表
	}
	
	public boolean quit(int count, boolean clear){
		if(clear){
			queue.clear(); // 清空其他尚未处理的消息
		}
		for(int i=0; i<count; i++){
			Message2 msg = new Message2();
			msg.what = 1;
			msg.obj = null;
			msg.arg = 0;
			queue.offer(msg);
		}
		return true;
	}

	public boolean post(int what, Object obj, long arg){ // one message only
		if(what==1){ // 退出消息
			return quit();
		}
		Message2 msg = new Message2();
		msg.what = what;
		msg.obj = obj;
		msg.arg = arg;
		return queue.offer(msg);
	}

	public boolean take(Message2 msg){
		try{
			Message2 message = queue.take();
			msg.what = message.what;
			msg.obj = message.obj;
			msg.arg = message.arg;
		}catch(InterruptedException e){
			return false;
		}
		// Returns false on a quit message or an interrupt, so the consumer loop ends; a quit
		// message's fields are still copied into msg.
		return msg.what!=1;
	}
};
