/*
 * Base for the ways an object of type T can be supplied; it keeps the factory so subclasses can
 * resolve their own dependencies.
 */
package com.landaren.jike.di;

/**
 * 定义一个对象如何获取
 * 保存一个对象工厂用来获取依赖
 */
abstract class ObjectSource<T> {
    DependencyInjectingObjectFactory dependencyInjectingObjectFactory;

    ObjectSource(DependencyInjectingObjectFactory dependencyInjectingObjectFactory) {
        this.dependencyInjectingObjectFactory = dependencyInjectingObjectFactory;
    }

    /**
     * 获取一个T类型对象的方法
     */
    abstract T getObject();
}
