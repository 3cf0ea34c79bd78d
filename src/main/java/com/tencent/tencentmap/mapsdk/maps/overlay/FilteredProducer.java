/*
 * Turns a filtered tree search into a stream source that respects backpressure. call installs a
 * FilterSubscription as the subscriber's producer, and each request either emits every match in
 * one pass or runs a bounded search that resumes from a saved stack of node positions. The
 * requested counter is shared by all request calls, and only the call that raises it from zero
 * runs the emit loop.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.concurrent.atomic.AtomicLong;

final class FilteredProducer<T, S extends SpatialShape> implements
		ObservableStream.SubscribeAction<TreeEntry<T, S>> {

	static class FilterSubscription<T, S extends SpatialShape> implements
			RequestProducer {

		private final AtomicLong requested;

		private final TreeNode<T, S> source;

		private final UnaryFunction<? super SpatialShape, Boolean> predicate;

		private final StreamSubscriber<? super TreeEntry<T, S>> subscriber;

		/**
		 * Stack of node positions where the bounded search resumes; it starts at the root node
		 * with index 0 and is replaced after each batch.
		 */
		private volatile PersistentStack<NodePosition<T, S>> state;

		FilterSubscription(TreeNode<T, S> source,
				UnaryFunction<? super SpatialShape, Boolean> predicate,
				StreamSubscriber<? super TreeEntry<T, S>> subscriber) {
			this.requested = new AtomicLong(0L);
			this.source = source;
			this.predicate = predicate;
			this.subscriber = subscriber;
			this.state = PersistentStack
					.singleton(new NodePosition<T, S>(source,
							0));
		}

		// Emits batches of the requested size until the search stack is exhausted.
		private void drain(long request) {
			// Only the caller that moves the counter off zero runs the loop; a request made during
			// a batch just adds to the counter. Example: request(5) when idle takes the counter
			// from 0 to 5 and searches for 5. If request(3) arrives meanwhile, the counter is 8,
			// subtracting 5 leaves 3, and the loop runs again for 3.
			if (requested.getAndAdd(request) == 0L) {
				while (true) {
					long current = requested.get();
					state = com.tencent.tencentmap.mapsdk.maps.overlay.BackpressureSearch
							.search(predicate, subscriber, state,
									current);
					if (state.isEmpty()) {
						if (!subscriber
								.isUnsubscribed()) {
							subscriber.onCompleted();
							continue;
						}
						break;
					}
					if (requested.addAndGet(-current) == 0L)
						break;
				}
			}
		}

		// Unbounded request: emits every matching entry at once.
		private void drainAll() {
			// Setting the counter to the maximum first makes request ignore every later call.
			requested.set(Long.MAX_VALUE);
			source.search(predicate,
					subscriber);
			if (!subscriber.isUnsubscribed())
				subscriber.onCompleted();
		}

		@Override
		public void request(long request) {
			try {
				// A request of zero does nothing, and so does any request made after an unbounded
				// one.
				if (request != 0L && requested.get() != Long.MAX_VALUE) {
					if (request == Long.MAX_VALUE)
						drainAll();
					else
						drain(request);
				}
			} catch (RuntimeException error) {
				// Runtime exceptions from the search go to the subscriber's onError and do not
				// reach whoever called request.
				subscriber.onError(error);
			}
		}
	}

	private final TreeNode<T, S> source;

	private final UnaryFunction<? super SpatialShape, Boolean> predicate;

	FilteredProducer(TreeNode<T, S> source,
			UnaryFunction<? super SpatialShape, Boolean> predicate) {
		this.source = source;
		this.predicate = predicate;
	}

	@Override
	public void call(StreamSubscriber<? super TreeEntry<T, S>> subscriber) {
		subscriber.setProducer(new FilterSubscription<T, S>(source, predicate,
				subscriber));
	}
}
