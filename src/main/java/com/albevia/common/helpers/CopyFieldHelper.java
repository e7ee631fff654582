package com.albevia.common.helpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CopyFieldHelper {

	/**
	 * Copies the fields of the object designed as the source to the object designated as the target. The source fields are
	 * ignored if they have no corresponding field in the target (same name and type).
	 * 
	 * @param source
	 *            The instance of the source object
	 * @param target
	 *            The instance of the target object
	 * @throws Exception
	 *             If something goes wrong...
	 */
	public static void copy(Object source, Object target) throws Exception {
		Class<?> srcClass = source.getClass();
		Class<?> targetClass = target.getClass();

		List<Field> srcFields = collectFields(srcClass);
		List<Field> targetFields = collectFields(targetClass);

		for (Field srcField : srcFields) {
			// Each target field is removed once matched, so a hidden superclass field of the same
			// name and type gets the next source field of that name.
			Field targetField = findAndRemove(srcField, targetFields);
			if (targetField == null) {
				// this field has no corresponding field in the target
				continue;
			}			

			// A final target field may still be set because of setAccessible.
			targetField.set(target, srcField.get(source));
		}
	}

	/**
	 * @param clazz
	 * @return All fields of the given class. This includes the fields of the super class, meaning, the result list contains all
	 *         <i>valid</i> fields of the given class. <br/>
	 *         <b>Valid fields</b>: The modifier of the field is not static. <br/>
	 *         <b>Note</b>: The access (public, protected, default, private) of the fields is irrelevant because all instances
	 *         will we set accessible to true.<br/>
	 *         <b>Note</b>: The fields of the {@link Object} class are not included, because the {@link Class#getSuperclass()} of
	 *         the clazz {@link Object} is <code>null</code>.
	 */
	private static List<Field> collectFields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		Class<?> currentClass = clazz;
		do {
			Field[] declaredFields = currentClass.getDeclaredFields();
			for (Field declaredField : declaredFields) {
				int modifiers = declaredField.getModifiers();
				// Access is granted before the static check, so static fields are made accessible
				// too.
				declaredField.setAccessible(true);
				if (Modifier.isStatic(modifiers)) {
					continue;
				}
				result.add(declaredField);
			}

			// Subclass fields come first, so they are matched before superclass fields with the
			// same name.
			currentClass = currentClass.getSuperclass();

		} while (currentClass != null);

		return result;
	}

	/**
	 * Tries to find in the given list another field which has the same name and <i>exactly</i> the same type as the first given
	 * field.
	 * 
	 * @param field
	 *            The field to be checked (not changed in any way).
	 * @param otherFields
	 *            The source list of the check.
	 * @return The instance of the other field having the same name and the same type of the <code>field</code> or
	 *         <code>null</code> if no such exists in the given list.
	 */
	private static Field findAndRemove(Field field, List<Field> otherFields) {
		Iterator<Field> itr = otherFields.iterator();
		while (itr.hasNext()) {
			Field other = itr.next();

			if (!field.getName().equals(other.getName())) {
				continue;
			}

			// Types must be equal; a subtype or a boxed or primitive pair does not match.
			if (!field.getType().equals(other.getType())) {
				continue;
			}

			itr.remove();
			return other;
		}
		return null;
	}
}
