/*
 * Converts between String arrays, typed arrays, lists and int arrays, and grows or joins arrays.
 * The null handling differs by direction. fromArray returns an empty list for an empty array.
 * fromList, fromStringList and fromIntegerArrayList return null for an empty list rather than an
 * empty array.
 */
package com.albevia.common.helpers;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayHelper {

	public static List<String> fromArray(String[] array) {
	
		// Only a null array yields null; an empty array yields an empty list.
		if (array == null) {
			return null;
		}
		
		List<String> result = new ArrayList<String>();
		for (String elem : array) {
			result.add(elem);
		}
		
		return result;
	}
	
	public static <T> T[] fromList(Class<T> type, List<T> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		// Array.newInstance creates an array of the runtime component type and exact length, so
		// toArray can fill it in place and the result really is a T[].
		T[] a = (T[]) Array.newInstance(type, list.size());
		a = list.toArray(a);
		return a;
	}
	
	public static String[] fromStringList(List<String> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		String[] a = new String[list.size()];
		a = list.toArray(a);
		return a;
	}

	public static int[] fromIntegerArrayList(ArrayList<Integer> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		int[] elements = new int[list.size()];

		Integer element;
		for (int index = 0; index < list.size(); index++) {
			element = list.get(index);
			// A null element is written as 0 because an int array cannot hold null.
			elements[index] = (element != null) ? element : 0;
		}

		return elements;
	}

	public static String[] addToArray(String[] currentArray, String newItem) {
		String [] newArray = new String[currentArray.length + 1];
		
		System.arraycopy(currentArray, 0, newArray, 0, currentArray.length);
		// The array is one slot longer than the input, so the new item lands in the last index;
		// the input array itself is left unchanged.
		newArray[newArray.length-1] = newItem;
		
		return newArray;
	}
	
	  public static <T> T[] concatenate(T[] A, T[] B) {
		  if (B == null) {
			  // If either side is null the other array instance is returned as is, with no new
			  // array created.
			  return A;
		  }

		  if (A == null) {
			  return B;
		  }

		  int aLen = A.length;
		  int bLen = B.length;

		  @SuppressWarnings("unchecked")
		  T[] C = (T[]) Array.newInstance(A.getClass().getComponentType(), aLen + bLen);
		  System.arraycopy(A, 0, C, 0, aLen);
		  System.arraycopy(B, 0, C, aLen, bLen);

		  return C;
	}

}
