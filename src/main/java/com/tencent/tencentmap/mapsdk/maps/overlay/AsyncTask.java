/*
 * Runs a background computation once and delivers its result on the main thread. executeOnExecutor
 * moves the task from PENDING to RUNNING, calls onPreExecute on the caller's thread and hands a
 * FutureTask to an executor. The FutureTask's callable runs doInBackground and posts the result to
 * a handler bound to the main looper. That handler calls finish, which picks onPostExecute or
 * onCancelled and marks the task FINISHED. The taskInvoked flag keeps done() from posting a second
 * result when the callable has already posted one.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {

	public static final Executor serialExecutor;

	public static final Executor threadPoolExecutor;

	public static final Executor sequentialExecutor;

	public static final Executor fallbackExecutor = new SerialExecutor();

	private static final InternalHandler handler = new InternalHandler(Looper.getMainLooper());

	static {
		serialExecutor = new LowPriorityExecutor();
		threadPoolExecutor = new HighPriorityExecutor();
		sequentialExecutor = new SerialExecutor();
	}

	private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;

	private final AtomicBoolean cancelled = new AtomicBoolean();

	private final AtomicBoolean taskInvoked = new AtomicBoolean();

	/**
	 * Set by execute3: true sends results to the back of the main message queue, false puts them
	 * at its front.
	 */
	private boolean queueAtBack = true;

	/**
	 * 
	 * 执行状态 PENDING Indicates that the task has not been executed yet.
	 * 
	 * RUNNING Indicates that the task is running.
	 * 
	 * FINISHED Indicates that {@link AsyncTask#onPostExecute} has finished.
	 * 
	 */
	public static enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Runs submitted tasks one at a time, in submission order, on threadPoolExecutor; each task is
	 * wrapped so that its completion, normal or not, schedules the next queued one.
	 */
	private static class SerialExecutor implements Executor {

		//队列
		final LinkedList<Runnable> tasks = new LinkedList();

		//激活状态
		Runnable active;

		@Override
		public synchronized void execute(final Runnable runnable) {
			//插入任务队列尾部
			this.tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						runnable.run();
					} finally {
						SerialExecutor.this.scheduleNext();
					}
				}
			});
			//当前无激活任务，排序队列中第一个就默认为激活状态
			if(this.active==null){
				this.scheduleNext();
			}
		}

		/**
		 * 将激活任务放入任务线程池中执行
		 */
		protected synchronized void scheduleNext() {
			// Polling sets active to null once the queue is empty, which is what lets the next
			// execute call restart the chain.
			if((this.active=(Runnable)this.tasks.poll())!=null){
				AsyncTask.threadPoolExecutor.execute(this.active);
			}

		}
	}

	private static class InternalHandler extends Handler {

		public InternalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			AsyncTask.AsyncTaskResult result = (AsyncTask.AsyncTaskResult) msg.obj;
			// 1：任务结果，2：进度更新
			switch (msg.what) {
			case 1:
				result.task.finish(result.data[0]);
				break;
			case 2:
				result.task.onProgressUpdate(result.data);
				break;
			default:
				break;
			}
		}
	}

	private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] params;
	}

	private static class AsyncTaskResult<Data> {
		final AsyncTask<?, ?, ?> task;
		final Data[] data;

		@SuppressWarnings("unchecked")
		AsyncTaskResult(AsyncTask<?, ?, ?> task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	private final AsyncTask.WorkerCallable<Params, Result> worker = new AsyncTask.WorkerCallable<Params, Result>() {
		@Override
		public Result call() throws Exception {
			// Marked before doInBackground runs so that done(), which fires afterwards, does not
			// post a second result.
			AsyncTask.this.taskInvoked.set(true);
			Result result = AsyncTask.this.doInBackground(this.params);
			// postResult hands back its argument, so the posted result also becomes the future's
			// value.
			return AsyncTask.this.postResult(result);
		}
	};

	private final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
		@Override
		protected void done() {
			try {
				AsyncTask.this.finishIfNotCancelled(this.get());
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
				// A failure inside doInBackground is rethrown here, unwrapped from the
				// ExecutionException, as an unchecked exception.
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			} catch (CancellationException e) {
				// A cancelled future still delivers a null result, but only if the callable never
				// started.
				AsyncTask.this.finishIfNotCancelled((Result) null);
			}
		}
	};

	private void finishIfNotCancelled(Result result) {
		// Posts only when the callable never ran; otherwise the callable has already posted its
		// own result.
		if (!this.taskInvoked.get()) {
			postResult(result);
		}

	}

	private Result postResult(Result result) {
		Message message = AsyncTask.handler.obtainMessage(1, new AsyncTask.AsyncTaskResult(this, new Object[] { result }));
		// false comes from execute3(false, ...), which asks for the result to jump ahead of
		// pending main-thread messages.
		if(this.queueAtBack){
			message.sendToTarget();
		}
		else{
			AsyncTask.handler.sendMessageAtFrontOfQueue(message);
		}

		return result;
	}

	@SuppressWarnings("all")
	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
		this.onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return this.cancelled.get();
	}

	public final AsyncTask<Params, Progress, Result> execute2(Params... params) {
		return this.execute3(true, params);
	}

	/**
	 * true runs on serialExecutor with a normal post; false runs on threadPoolExecutor and posts
	 * the result to the front of the main queue.
	 */
	public final AsyncTask<Params, Progress, Result> execute3(boolean queueAtBack, Params... params) {
		this.queueAtBack = queueAtBack;

		return this.queueAtBack ? this.executeOnExecutor(AsyncTask.serialExecutor, params)
								: this.executeOnExecutor(AsyncTask.threadPoolExecutor, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
		// Each instance runs at most once: a second call throws whether the first run is still
		// going or has finished.
		if (this.status != AsyncTask.Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: " + "the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}

		this.status = AsyncTask.Status.RUNNING;
		this.onPreExecute();
		// Params must be in place before the executor can start the future, because the callable
		// reads them.
		this.worker.params = params;

		executor.execute(this.future);
		return this;
	}

	/**
	 * Runs on the main thread from InternalHandler; status becomes FINISHED only after the chosen
	 * callback returns.
	 */
	private void finish(Result result) {
		if (this.isCancelled()) {
			this.onCancelled(result);
		} else {
			this.onPostExecute(result);
		}

		this.status = AsyncTask.Status.FINISHED;
	}
}
