/*
 * Keeps one object source per requested type. getObject finds the type's source and asks it for an
 * object. A singleton source builds its class with the no-argument constructor on the first
 * request, then fills its @Dependency fields by calling getObject for each field's type, so
 * dependencies resolve recursively. Registering a type again replaces its earlier source.
 */
package com.landaren.jike.di;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Small DI container: a type maps to a fixed object or to a class built once on first use, whose
 * fields marked @Dependency are then filled from this factory.
 */
public class DependencyInjectingObjectFactory {
    /**
     * Keyed by the exact class passed at registration. Lookup does not search supertypes, so each
     * field's declared type must itself be registered.
     */
    private final Map<Class<?>, ObjectSource<?>> mSources = new HashMap<>();

    public <T> void registerImplementationObject(Class<T> type, final T object) {
        mSources.put(type, new ObjectSource<T>(this) {
            @Override
            T getObject() {
                // The given object is returned as is; no fields are injected into it.
                return object;
            }
        });
    }

    public <T> void registerSingletonImplementationClass(Class<T> type, final Class<? extends T> implementation) {
        mSources.put(type, new ObjectSource<T>(this) {
            private T mInstance;

            @Override
            T getObject() {
                if (mInstance == null) {
                    try {
                        // Any failure, such as a missing no-argument constructor, is wrapped in a
                        // RuntimeException that names the class.
                        mInstance = implementation.getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException("cannot create " + implementation.getName(), e);
                    }
                    // Set before injecting, so two singletons may depend on each other.
                    dependencyInjectingObjectFactory.injectDependencies(mInstance);
                }
                return mInstance;
            }
        });
    }

    public <T> T getObject(Class<T> type) {
        ObjectSource<?> source = mSources.get(type);
        if (source == null) {
            throw new IllegalArgumentException("no implementation registered for " + type.getName());
        }
        // cast checks the object against the requested type and throws ClassCastException if it
        // does not match.
        return type.cast(source.getObject());
    }

    void injectDependencies(Object object) {
        // Walks up the class chain so fields declared in superclasses are filled too; fields of
        // Object are not examined.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Dependency.class)) {
                    field.setAccessible(true);
                    try {
                        // A field whose type is not registered makes getObject throw
                        // IllegalArgumentException, which stops injection partway through.
                        field.set(object, getObject(field.getType()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
