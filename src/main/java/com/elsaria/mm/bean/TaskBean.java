/*
 * Holds one task row: an ID, title, way, detailed way, Sj string and an open flag, all set by a
 * single constructor and exposed through plain getters and setters.
 */
package com.elsaria.mm.bean;

public class TaskBean {
	int taskID;
	String taskTitle;
	String taskWay;
	String taskDetailWay;
	String taskSj;
	boolean taskOpen;

	/**
	 * Arguments are assigned by position with way before dw before sj, all Strings, so swapping
	 * them compiles but stores the wrong text.
	 */
	public TaskBean(int tid, String title, String way, String dw, String sj, boolean open){
		this.taskID = tid;
		this.taskTitle = title;
		this.taskWay = way;
		this.taskDetailWay = dw;
		this.taskSj = sj;
		this.taskOpen = open;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskWay() {
		return taskWay;
	}

	public void setTaskWay(String taskWay) {
		this.taskWay = taskWay;
	}

	public String getTaskDetailWay() {
		return taskDetailWay;
	}

	public void setTaskDetailWay(String taskDetailWay) {
		this.taskDetailWay = taskDetailWay;
	}

	public String getTaskSj() {
		return taskSj;
	}

	public void setTaskSj(String taskSj) {
		this.taskSj = taskSj;
	}

	public boolean isTaskOpen() {
		return taskOpen;
	}

	public void setTaskOpen(boolean taskOpen) {
		this.taskOpen = taskOpen;
	}

	/**
	 * The boolean is printed inside quotes, for example taskOpen='true', and taskID is left out of
	 * the output.
	 */
	@Override
	public String toString() {
		return "TaskBean{" +
				"taskTitle='" + taskTitle + '\'' +
				", taskWay='" + taskWay + '\'' +
				", taskDetailWay='" + taskDetailWay + '\'' +
				", taskSj='" + taskSj + '\'' +
				", taskOpen='" + taskOpen + '\'' +
				'}';
	}
}
