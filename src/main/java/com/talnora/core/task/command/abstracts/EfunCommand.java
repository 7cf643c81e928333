/*
 * EfunDynamicUrl subclasses it anonymously and calls execute once on a new thread.
 */
package com.talnora.core.task.command.abstracts;

/**
 * 任务层的命令：execute 在后台线程执行
 */
public abstract class EfunCommand {

	public abstract void execute();
}
