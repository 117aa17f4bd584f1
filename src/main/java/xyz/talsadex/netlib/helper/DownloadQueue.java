/*
 * Runs submitted tasks one at a time on a background consumer that waits on a bounded blocking
 * queue. The two-thread pool gives one thread to the consumer loop for good. Each enqueue submits
 * a small job to the same pool that puts the task, so a full queue blocks that job rather than the
 * caller. Jobs waiting for a free thread pile up in the pool's own unbounded queue.
 */
package xyz.talsadex.netlib.helper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载队列
 */

public final class DownloadQueue {
    private ExecutorService executor = null;
    private BlockingQueue<Task> taskQueue = null;
    private boolean running = false;

    public abstract static class Task {
        /**
         * Cleared just before a task runs, so a task object enqueued twice executes only once.
         */
        public boolean ready=true;

        public abstract void onFinished();

        public abstract void onExecute(long time);
    }

    private Runnable consumerTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            try {
                // The loop leaves only when take is interrupted.
                while (running && taskQueue!=null) {
                    //take() 方法让线程进入休眠wait状态,当有新的任务到达时再唤醒线程。
                    //也可以使用 poll() 方法查询,然后再睡眠一定时间.
                    Task task=taskQueue.take();
                    if (task!=null) {
                        if (task.ready) {
                            task.ready=false;
                            try {
                                // Tasks run one after another on the consumer thread, so a long
                                // download delays every later task. onFinished runs even if
                                // onExecute throws, and a runtime exception is then dropped so
                                // this loop goes on.
                                task.onExecute(getCreatedTime());
                            } catch (RuntimeException e) {
                                // The failed task is skipped; later tasks still run.
                            }finally {
                                task.onFinished();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag after take is interrupted; the consumer then ends
                // and queued tasks are no longer taken.
                Thread.currentThread().interrupt();
            }
        }
    };

    public DownloadQueue(int queue_size){
        this.initialize(queue_size);
        createdTime = System.currentTimeMillis();
    }

    private long createdTime;

    public long getCreatedTime() {
        return createdTime;
    }

    private void initialize(int queue_size) {
        executor = Executors.newFixedThreadPool(2);
        //阻塞队列 + 线程池
        taskQueue = new ArrayBlockingQueue<Task>(queue_size,false);
        //消费线程
        executor.execute(consumerTask);
    }

    public final void enqueue(final Task task) {
        // After the pool is shut down, enqueue drops the task with no callback.
        if (executor!=null&&!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (taskQueue==null){
                            taskQueue=new LinkedBlockingQueue<Task>(20);
                        }
                        taskQueue.put(task);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof DownloadQueue)) return false;

        DownloadQueue that = (DownloadQueue) o;

        // Equality rests only on creation time, so two queues built in the same millisecond
        // compare equal.
        if (this.createdTime != that.getCreatedTime()) return false;
        return true;
    }

}
