/*
 * Holds two concurrent queues and a flag that assigns their roles: while the flag is true, offers
 * go to first and polls drain second, and changeFlag swaps the roles. Producers fill one queue
 * while a consumer drains the other, and the count methods report the size of the queue in each
 * role.
 */
package com.caltetro.logsystem.client.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Discription:Double queue container
 */
class DoubleQueue<E> {
	private ConcurrentLinkedQueue<E> first = new ConcurrentLinkedQueue<E>();
	private ConcurrentLinkedQueue<E> second = new ConcurrentLinkedQueue<E>();
	private AtomicBoolean flag=new AtomicBoolean(true);
	
	public DoubleQueue() {
		
	}
	public void offer(E e){
		if(flag.get()){
			first.offer(e);
		}
		else{
			second.offer(e);
		}	
	}
	public E poll(){
		if(!flag.get()){
			return first.poll();
		}
		else{
			return second.poll();
		}
	}
	public int getOfferCount(){
		if(flag.get()){
			return first.size();
		}
		else{
			return second.size();
		}
	}
	
	public int getPollCount(){
		if(flag.get()){
			return second.size();
		}
		else{
			return first.size();
		}
	}
	
	public void changeFlag(){
		boolean b=flag.get();
		flag.compareAndSet(b, !b);
	}
}
