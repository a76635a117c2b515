/* Stand-in for the ESB container framework: reflection helper. */
package cn.dy.base.framework.esb.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class ClassUtil {
	// Puts the fields of cls (and of its superclasses up to stopClass) into fields by name; a subclass's field wins.
	public static void getAllFields(Map<String, Field> fields, Class<?> cls, boolean withSuper, boolean publicOnly,
			boolean skipStatic, Class<?> stopClass) {
		for (Class<?> c = cls; c != null && c != stopClass; c = withSuper ? c.getSuperclass() : null) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if ((!publicOnly || Modifier.isPublic(modifiers)) && !(skipStatic && Modifier.isStatic(modifiers)))
					fields.putIfAbsent(field.getName(), field);
			}
		}
	}
}
