/*
 * Keeps a list of AsyncTasks so they can be cancelled or pruned together. Every List method
 * forwards to one private ArrayList, and the two extra methods walk that list by task status.
 * cancelAllRunningTasks cancels tasks that are pending or running, then calls clearFinishedTasks,
 * which removes the tasks reporting FINISHED.
 */
package com.albevia.fibre.classes;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class AsyncTaskList implements List<AsyncTask<?, ?, ?>> {
	private List<AsyncTask<?, ?, ?>> runningTasks;
	
	public AsyncTaskList() {
		runningTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	}
	
	/**
	 * Finished tasks are left alone. A task cancelled here may still report RUNNING or PENDING
	 * until AsyncTask marks it FINISHED on the main thread, so it can stay in the list until a
	 * later clearFinishedTasks.
	 */
	public void cancelAllRunningTasks(boolean mayInterruptIfRunning) {
		for (AsyncTask<?, ?, ?> task : this) {
			switch(task.getStatus()) {
			case RUNNING:
				task.cancel(mayInterruptIfRunning);
				break;
			case PENDING:
				task.cancel(mayInterruptIfRunning);
				break;
			default:				
				break;
			}
		}
		
		this.clearFinishedTasks();
	}
	
	public void clearFinishedTasks() {
		// Tasks are collected first and removed afterwards, because removing while iterating the
		// backing ArrayList would throw ConcurrentModificationException.
		List<AsyncTask<?, ?, ?>> finishedTasks = new ArrayList<AsyncTask<?, ?, ?>>();
		
		for (AsyncTask<?, ?, ?> task : this) {
			switch(task.getStatus()) {
			case FINISHED:
				finishedTasks.add(task);
				break;
			default:
				break;
			}
		}
		
		this.removeAll(finishedTasks);
	}
	
	@Override
	public boolean add(AsyncTask<?, ?, ?> object) {
		return runningTasks.add(object);
	}

	@Override
	public void add(int location, AsyncTask<?, ?, ?> object) {
		runningTasks.add(location, object);
	}

	@Override
	public boolean addAll(Collection<? extends AsyncTask<?, ?, ?>> collection) {
		return runningTasks.addAll(collection);
	}

	@Override
	public boolean addAll(int location,
			Collection<? extends AsyncTask<?, ?, ?>> collection) {
		return runningTasks.addAll(location, collection);
	}

	@Override
	public void clear() {
		runningTasks.clear();
	}

	@Override
	public boolean contains(Object object) {
		return runningTasks.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return runningTasks.containsAll(collection);
	}

	@Override
	public AsyncTask<?, ?, ?> get(int location) {
		return runningTasks.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return runningTasks.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return runningTasks.isEmpty();
	}

	/**
	 * Iterators and sublists returned here are views of the backing list, so changes made through
	 * them change this list.
	 */
	@Override
	public Iterator<AsyncTask<?, ?, ?>> iterator() {
		return runningTasks.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return runningTasks.lastIndexOf(object);
	}

	@Override
	public ListIterator<AsyncTask<?, ?, ?>> listIterator() {
		return runningTasks.listIterator();
	}

	@Override
	public ListIterator<AsyncTask<?, ?, ?>> listIterator(int location) {
		return runningTasks.listIterator(location);
	}

	@Override
	public AsyncTask<?, ?, ?> remove(int location) {
		return runningTasks.remove(location);
	}

	@Override
	public boolean remove(Object object) {
		return runningTasks.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return runningTasks.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return runningTasks.retainAll(collection);
	}

	@Override
	public AsyncTask<?, ?, ?> set(int location, AsyncTask<?, ?, ?> object) {
		return runningTasks.set(location, object);
	}

	@Override
	public int size() {
		return runningTasks.size();
	}

	@Override
	public List<AsyncTask<?, ?, ?>> subList(int start, int end) {
		return runningTasks.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return runningTasks.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return runningTasks.toArray(array);
	}

}
