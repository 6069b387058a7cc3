/*
 * Hands out stable integer slots for stored objects and lets callers walk them, newest first, from
 * first through getNext until -1.
 */
package com.privalor.basket.util;

/**
 * Singly linked list in arrays: new entries become the head, and removed slots are chained
 * into a free list for reuse.
 */
public final class IndexedPool {
	private Object[] values;
	private int[] nextIndex;
	
	private int freeHead = -1;
	private int head = -1;
	private int nextFresh = 0;
	private int size = 0;
	
	public IndexedPool() {
		this(256);
	}
	
	public IndexedPool(int initCapacity) {
		values = new Object[initCapacity];
		nextIndex = new int[initCapacity];
	}
	
	public final int size() {
		return size;
	}
	
	public final int getNext(int index) {
		return nextIndex[index];
	}
	
	public final int add(Object value) {
		int index;
		// Freed slots are reused before fresh ones; with no free slot nextFresh grows, and the
		// arrays are never enlarged.
		if (freeHead >= 0) {
			index = freeHead;
			freeHead = nextIndex[freeHead];
		} else {
			index = nextFresh++;
		}
		
		values[index] = value;
		nextIndex[index] = head;
		head = index;
		size++;
		
		return index;
	}

	/**
	 * prev must be the slot just before index in the walk; it is not read when index is the head.
	 */
	public final void remove(int prev, int index) {
		if (index == head) {
			head = nextIndex[head];
		} else {
			values[index] = null;
			nextIndex[prev] = nextIndex[index];
		}
		
		nextIndex[index] = freeHead;
		freeHead = index;
		size--;
	}
	
	public final Object get(int index) {
		return values[index];
	}
	
	public final void clear() {
		for (int i = head; i != -1; i = nextIndex[i])
			values[i] = null;
		
		// Resets every counter, so slot numbering restarts at 0.
		head = freeHead = -1;
		nextFresh = size = 0;
	}
	
	public final int first() {
		return head;
	}
}
