// Stand-in helper for the Firebase Realtime Database and Cloud Firestore stand-ins (no real counterpart by
// this name): turns the app's objects into plain values (String, Long, Double, Boolean, Map, List) and back,
// the way the real clients map classes: public getters/setters and public fields, skipping @Exclude members.
package com.google.firebase.internal;

import java.lang.annotation.Annotation;
import java.lang.reflect.*;
import java.util.*;

public final class BeanMapper {
    private BeanMapper() {
    }

    /** The plain form of a value: Map (ordered), List, String, Long, Double, Boolean, or a pass-through leaf. */
    public static Object toPlain(Object o, Class<? extends Annotation> exclude) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Character || o instanceof Enum) return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = toPlain(e.getValue(), exclude);
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out;
        }
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object v : (Collection<?>) o) out.add(toPlain(v, exclude));
            return out;
        }
        if (o.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) out.add(toPlain(Array.get(o, i), exclude));
            return out;
        }
        if (o.getClass().getName().startsWith("java.") || o.getClass().getName().startsWith("com.google.firebase.")) {
            return o; // leaves that the stand-ins keep as they are (Date, Timestamp, sentinels)
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Method m : o.getClass().getMethods()) {
            String name = propertyOfGetter(m);
            if (name == null || excluded(m, exclude)) continue;
            try {
                Object v = toPlain(m.invoke(o), exclude);
                if (v != null) out.put(name, v);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + name, e);
            }
        }
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                    || excluded(f, exclude) || out.containsKey(f.getName())) continue;
            try {
                Object v = toPlain(f.get(o), exclude);
                if (v != null) out.put(f.getName(), v);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not serialize " + f.getName(), e);
            }
        }
        return out;
    }

    private static boolean excluded(AnnotatedElement e, Class<? extends Annotation> exclude) {
        return exclude != null && e.isAnnotationPresent(exclude);
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3) rest = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) rest = n.substring(2);
        else return null;
        return decapitalize(rest);
    }

    private static String decapitalize(String s) {
        int i = 0;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) i++;
        if (i == 0) return s;
        if (i == 1 || i == s.length()) return s.substring(0, i).toLowerCase(Locale.US) + s.substring(i);
        return s.substring(0, i - 1).toLowerCase(Locale.US) + s.substring(i - 1);
    }

    /** The plain value given as an object of the given type (a class, or a parameterized List/Map). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object toBean(Object v, Type type, Class<? extends Annotation> exclude) {
        if (v == null) return null;
        Class<?> cls = rawClass(type);
        if (cls == Object.class) return v;
        if (cls.isPrimitive()) cls = boxed(cls);
        if (cls.isInstance(v) && !(v instanceof Map) && !(v instanceof List)) return v;
        if (cls == String.class) return v.toString();
        if (Number.class.isAssignableFrom(cls) && v instanceof Number) {
            Number n = (Number) v;
            if (cls == Integer.class) return n.intValue();
            if (cls == Long.class) return n.longValue();
            if (cls == Double.class) return n.doubleValue();
            if (cls == Float.class) return n.floatValue();
            if (cls == Short.class) return n.shortValue();
            if (cls == Byte.class) return n.byteValue();
        }
        if (cls.isEnum()) return Enum.valueOf((Class<Enum>) cls, v.toString());
        if (Map.class.isAssignableFrom(cls) && v instanceof Map) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), toBean(e.getValue(), valueType, exclude));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(cls) || cls.isArray()) {
            Collection<?> items = v instanceof Map ? ((Map<?, ?>) v).values() : (Collection<?>) v;
            Type itemType = cls.isArray() ? cls.getComponentType() : typeArgument(type, 0);
            List<Object> out = new ArrayList<>();
            for (Object item : items) out.add(toBean(item, itemType, exclude));
            if (cls.isArray()) {
                Object arr = Array.newInstance(cls.getComponentType(), out.size());
                for (int i = 0; i < out.size(); i++) Array.set(arr, i, out.get(i));
                return arr;
            }
            return Set.class.isAssignableFrom(cls) ? new LinkedHashSet<>(out) : out;
        }
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + v.getClass().getName() + " to " + cls.getName());
        }
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                setProperty(bean, e.getKey(), e.getValue(), exclude);
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setProperty(Object bean, String name, Object v, Class<? extends Annotation> exclude)
            throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods()) {
            // the property a setter sets is named as its getter's: setwCnt and getwCnt are "wCnt"
            if (m.getName().startsWith("set") && m.getName().length() > 3
                    && decapitalize(m.getName().substring(3)).equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                    && !excluded(m, exclude)) {
                Object arg = toBean(v, m.getGenericParameterTypes()[0], exclude);
                if (arg != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, arg);
                return;
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !excluded(f, exclude)) {
                Object arg = toBean(v, f.getGenericType(), exclude);
                if (arg != null || !f.getType().isPrimitive()) f.set(bean, arg);
                return;
            }
        }
        // as the real mappers do, a property with a public getter is set through its private field
        boolean known = false;
        for (Method m : bean.getClass().getMethods()) {
            known |= name.equals(propertyOfGetter(m)) && !excluded(m, exclude);
        }
        for (Class<?> c = bean.getClass(); known && c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    Object arg = toBean(v, f.getGenericType(), exclude);
                    f.setAccessible(true);
                    if (arg != null || !f.getType().isPrimitive()) f.set(bean, arg);
                    return;
                }
            }
        }
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    private static Class<?> boxed(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
