/*
 * Fixed-size FIFO queue over an array with wrapping read and write indexes.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * 循环缓存队列
 */
@SuppressWarnings("all")
public class RingBuffer<E> {

	/**
	 * 容量
	 */
	private int capacity;

	/**
	 * 自身缓存的数组
	 */
	private volatile Object[] buffer;

	/**
	 * 存放角标
	 */
	private volatile int writeIndex;

	/**
	 * 取出角标
	 */
	private volatile int readIndex;

	/**
	 * 初始化队列
	 * 
	 * @param capacity
	 *            容量
	 */
	public RingBuffer(int capacity) {
		this.capacity = capacity;
		this.buffer = new Object[capacity];
		writeIndex = 0;
		readIndex = 0;
	}

	private void reset() {
		this.writeIndex = 0;
		this.readIndex = 0;
	}

	/**
	 * 存储数据
	 * 
	 * @param e
	 *            需要存储的数据
	 * @return 成功 或 失败
	 */
	public boolean offer(E e) {
		if (isFull()) {
			return false;
		} else {
			writeIndex %= capacity;
			buffer[writeIndex++] = e;
			writeIndex %= capacity;
			return true;
		}
	}

	/**
	 * 取出数据 (FIFO 如：3 2 1 取出 1 2 3)
	 */
	@SuppressWarnings("unchecked")
	public E poll() {
		if (isEmpty()) {
			return null;
		} else {
			E e = null;
			readIndex %= capacity;
			e = (E) buffer[readIndex];
			// Clearing the slot drops the queue's reference to the polled element.
			buffer[readIndex] = null;
			++readIndex;
			readIndex %= capacity;
			return e;
		}
	}

	/**
	 * 清空队列内容
	 */
	public void clear() {
		reset();
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = null;
		}
	}

	/**
	 * 是否已满
	 */
	public boolean isFull() {
		// One slot is always left empty so that full and empty differ: capacity 4 holds at most 3,
		// and write 3 with read 0 reports full because (3+1)%4 == 0.
		return (writeIndex + 1) % capacity == readIndex;
	}

	/**
	 * 是否为空
	 */
	public boolean isEmpty() {
		return writeIndex == readIndex;
	}
}
