/*
 * Picks the order tasks leave a queue: first-in-first-out or last-in-first-out.
 */
package cn.dm.longsys.library.imageloader.core.assist;

public enum QueueProcessingType {
	FIFO, LIFO
}
