package com.drataro.commonsdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 使用java反射机制的工具类
 * <br>
 * <br>
 */
public final class ReflectionUtils {

    /**
     *  获取Class
     * @throws ClassNotFoundException 类名为空或类不存在
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        // Empty names fail the same way as null, so callers see only ClassNotFoundException.
        if (className == null || TextUtils.isEmpty(className)) {
            throw new ClassNotFoundException("className is null");
        }
        return Class.forName(className);
    }

    /**
     * 判断某个类是否存在
     */
    public static boolean classExists(String className) {
        // Any failure, including linkage or initialisation errors, reports false.
        boolean exists = false;
        try {
            Class<?> classObject = forName(className);
            exists = (classObject != null);
        } catch (Throwable e) {
        }
        return exists;
    }
    /**
     * 判断指定类中的某个方法是否存在
     */
    public static boolean methodExists(String  className, String methodName) {
        boolean exists = false;
        try {
            Class<?> classObject = forName(className);
            // Only public methods taking no parameters are found, inherited ones included.
            Method method = classObject.getMethod(methodName);
            exists = (method != null);
        } catch (Throwable e) {
        }
        return exists;
    }
    /**
     * 创建对象实例.<br>
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     */
    public static Object createInstance(String className, Class<?>[] paramTypes, Object... argsInput)
            throws ClassNotFoundException, NoSuchMethodException {
        // 创建类实例
        Class<?> classObject = forName(className);
        Constructor<?> constructor;

        // 创建对象
        try {
            constructor = classObject.getConstructor(paramTypes);
            return constructor.newInstance(argsInput);
        } catch (Throwable e) {
            // Every failure, including a throwing constructor, surfaces as NoSuchMethodException
            // carrying only the message.
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * 创建对象实例.<br>
     * <br>
     * 该反射调用无参的构造函数来创建对象
     * @param className 类名
     * @return 对象
     * @throws InstantiationException
     */
    public static Object createDefaultInstance(String className) throws InstantiationException {
        // 创建类实例
        Class<?> classObject;

        // Every cause is rethrown as InstantiationException, losing the original type.
        try {
            classObject = forName(className);
            return createDefaultInstance(classObject);
        } catch (Throwable e) {
            throw new InstantiationException(e.getMessage());
        }
    }

    /**
     * 创建对象实例.<br>
     * <br>
     * 该反射调用无参的构造函数来创建对象
     * @param classObject 类对象
     * @return 对象
     * @throws InstantiationException
     */
    public static Object createDefaultInstance(Class<?> classObject) throws IllegalAccessException,
            InstantiationException {
        // Validate
        if (classObject == null) {
            throw new InstantiationException("classObject is null");
        }

        // 创建对象
        return classObject.newInstance();
    }

    /**
     * 执行某个静态方法.<br>
     * @param className 类名
     * @param methodName 定义方法名
     * @param paramTypes 参数类型
     * @param argsInput 参数数组
     * @return 方法返回值, 可能为 null
     * @throws NoSuchMethodException
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes,
                                            Object... argsInput) throws NoSuchMethodException {
        Class<?> classObject;

        // 解析类名
        try {
            classObject = forName(className);
            // A null instance is passed, so this works only for static methods.
            return invokeMethod(classObject, methodName, null, paramTypes, argsInput);
        } catch (Throwable e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * 执行某个实例方法.<br>
     * @param className 类名
     * @param methodName 定义方法名
     * @param paramTypes 参数类型
     * @param argsInput 参数数组
     * @return 方法返回值, 可能为 null
     * @throws NoSuchMethodException
     */
    public static Object invokeInstanceMethod(String className, String methodName, Class<?>[] paramTypes,
                                              Object... argsInput) throws NoSuchMethodException {
        Class<?> classObject;

        // 解析类名
        try {
            classObject = forName(className);
            // A fresh instance built with the no-argument constructor is the receiver, so state
            // from other instances is not seen.
            return invokeMethod(classObject, methodName, createDefaultInstance(className), paramTypes, argsInput);
        } catch (Throwable e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * 执行某个实例方法.<br>
     * @param instance 类实例
     * @param methodName 定义方法名
     * @param paramTypes 参数类型
     * @param argsInput 参数数组
     * @return 方法返回值, 可能为 null
     * @throws NoSuchMethodException
     */
    public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] paramTypes,
                                              Object... argsInput) throws NoSuchMethodException {
        try {
            // The method is looked up on the runtime class, not the declared type; a null instance
            // ends as NoSuchMethodException.
            return invokeMethod(instance.getClass(), methodName, instance, paramTypes, argsInput);
        } catch (Throwable e) {
            throw new NoSuchMethodException(e.getMessage());
        }
    }

    /**
     * 执行方法.<br>
     * @param classObject 类对象
     * @param methodName 定义方法名
     * @param instance 类对象实例
     * @param paramTypes 参数类型
     * @param argsInput 参数数组
     * @return 方法返回值, 可能为 null
     * @throws NoSuchMethodException
     */
    private static Object invokeMethod(Class<?> classObject, String methodName, Object instance,
                                       Class<?>[] paramTypes, Object... argsInput) throws NoSuchMethodException {
        try {
            // getMethod finds public methods only, so setAccessible cannot reach private ones.
            Method method = classObject.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(instance, argsInput);
        } catch (Throwable e) {
            // Exceptions thrown by the invoked method are also reported as NoSuchMethodException.
            throw new NoSuchMethodException(e.getMessage());
        }
    }
}
