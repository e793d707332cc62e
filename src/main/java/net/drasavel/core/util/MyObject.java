/*
 * Wraps an object, or a class for its static members, and reaches fields, methods and constructors
 * by name through reflection, walking up the superclasses and forcing access. Each result is
 * wrapped again, so calls chain, and getObject unwraps the final value. A lookup that finds
 * nothing throws IllegalArgumentException, and other reflection failures throw
 * IllegalStateException, with the target's own exception as the cause.
 */
package net.drasavel.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.ClassUtils;

/**
 * Reflection on an object, or, when wrapping a {@link Class}, on that class's static members.
 * Private and inherited members are found; failures are unchecked.
 */
public class MyObject {
    private final Object object;
    private final Class<?> type;
    private final boolean statics;

    public MyObject(Object objectOrClass) {
        this.object = objectOrClass;
        // A Class argument is always taken as the static target, so the instance members of Class
        // itself cannot be reached this way.
        this.statics = objectOrClass instanceof Class;
        this.type = statics ? (Class<?>) objectOrClass : objectOrClass == null ? null : objectOrClass.getClass();
    }

    public static MyObject wrap(Object objectOrClass) {
        return new MyObject(objectOrClass);
    }

    private Object target() {
        return statics ? null : object;
    }

    private Field findField(String name) {
        // Searches from the wrapped type up to Object and returns the first declared match, so a
        // subclass field hides a superclass field of the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Нет поля " + name + " в " + type);
    }

    public MyObject getField(String name) {
        try {
            return new MyObject(findField(name).get(target()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Also sets final fields. */
    public MyObject setField(String name, Object value) {
        Field field = findField(name);
        try {
            if (Modifier.isFinal(field.getModifiers())) {
                // needs Field#modifiers to be visible (the plug-in clears the reflection filter)
                Field modifiers = Field.class.getDeclaredField("modifiers");
                modifiers.setAccessible(true);
                // Clears FINAL in the field's own modifier bits so that set does not reject the
                // write.
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
            }
            field.set(target(), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Не удалось записать поле " + name + " в " + type, e);
        }
        return this;
    }

    public MyObject invokeMethod(String name, Object... args) {
        // Declared methods of the type and its superclasses are tried first, which finds private
        // ones; the second pass over getMethods adds public methods that only interfaces declare.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // The first method whose name and arguments fit wins; declared methods come in no
                // set order, so two overloads that both accept the arguments can resolve either
                // way.
                if (method.getName().equals(name) && accepts(method, args)) {
                    return invoke(method, args);
                }
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method, args)) {
                return invoke(method, args);
            }
        }
        throw new IllegalArgumentException("Нет метода " + name + " с такими аргументами в " + type);
    }

    private MyObject invoke(Method method, Object[] args) {
        try {
            method.setAccessible(true);
            return new MyObject(method.invoke(target(), args));
        } catch (InvocationTargetException e) {
            // The target's own exception is unwrapped and becomes the cause.
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a constructor of the wrapped class that accepts the arguments. */
    public MyObject newInstance(Object... args) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (accepts(constructor, args)) {
                try {
                    constructor.setAccessible(true);
                    return new MyObject(constructor.newInstance(args));
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Нет конструктора с такими аргументами в " + type);
    }

    private static boolean accepts(Executable executable, Object[] args) {
        Class<?>[] parameters = executable.getParameterTypes();
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any non-primitive parameter; otherwise ClassUtils.isAssignable
            // with autoboxing lets an Integer 5 fit int, Integer, Number or Object.
            if (args[i] == null ? parameters[i].isPrimitive() : !ClassUtils.isAssignable(args[i].getClass(), parameters[i], true)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        return (T) object;
    }

    public <T> T getObject(Class<T> type) {
        // A wrong type throws ClassCastException; a null object passes as null.
        return type.cast(object);
    }
}
