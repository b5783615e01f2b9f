/*
 * Wraps an object behind a dynamic proxy and logs each call with its arguments, return value and
 * elapsed milliseconds to Android's log. createProxy builds a proxy for one interface, and every
 * call on it goes through invoke. invoke formats the call, runs it on the wrapped object and
 * writes one end line, plus a begin line first when trackBegin is set. Methods named in the ignore
 * set are still called but not logged.
 */
package com.lenovo.lasf;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;

/**
 * 记录程序的各个方法的调用耗时情况，以便优化代码性能
 */
public class MethodTrackLog<T> implements InvocationHandler {

    private final HashSet<String> mIgnoreTrackMethod = new HashSet<String>();

    private final String classInfo;
    private final boolean trackBegin;
    T underlying;
    private String logTag = "null";

    public MethodTrackLog(boolean trackBegin,String logTag, T obj, String... ignoreTrackMethod) {
        this.trackBegin = trackBegin;
        this.logTag = logTag;
        this.underlying = obj;
        // Uses the class's hash, not the instance's, so every wrapped object of one class gets the
        // same label; obj must be non-null here.
        this.classInfo = this.underlying.getClass().getSimpleName() + "@"
                + Integer.toHexString(this.underlying.getClass().hashCode());
        if (ignoreTrackMethod != null) {
            for (int i = 0; i < ignoreTrackMethod.length; i++) {
                this.mIgnoreTrackMethod.add(ignoreTrackMethod[i]);
            }
        }
        // The proxy routes hashCode, equals and toString through invoke too; hashCode is always
        // left unlogged.
        this.mIgnoreTrackMethod.add("hashCode");
    }

    public MethodTrackLog(T obj, String... ignoreTrackMethod) {
        this(obj.getClass().getSimpleName(), obj, ignoreTrackMethod);
    }

    public MethodTrackLog(String logTag, T obj, String... ignoreTrackMethod) {
        this(false,logTag, obj, ignoreTrackMethod);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        StringBuffer sb = new StringBuffer();
        sb.append(classInfo);
        sb.append('.');
        sb.append(method.getName());
        sb.append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(args[i]);
        }
        sb.append(')');

        if (!mIgnoreTrackMethod.contains(method.getName()) && trackBegin) {
            Log.d(logTag, "B" + sb);
        }

        long beginTime = System.currentTimeMillis();
        // An exception from the target leaves this method at once, so that call gets no end line.
        // It reaches the caller as thrown, not wrapped by reflection.
        Object ret;
        try {
            ret = method.invoke(underlying, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        long endTime = System.currentTimeMillis();
        if (ret != null) {
            sb.append("=" + ret);
        }

        boolean warning = false;
        // Calls taking over 5 ms log at warning level, so a 6 ms call warns and a 5 ms call does
        // not.
        if((endTime-beginTime) > 5){
            warning = true;
        }

        // Grouping separators apply, so 1234 ms prints as "(1,234 ms)" in a locale that groups
        // with commas.
        sb.append(String.format(", (%1$,01d ms)", endTime - beginTime));


        if (!mIgnoreTrackMethod.contains(method.getName())) {
            if(warning){
                Log.w(logTag, (trackBegin ? "E" : "") + sb);
            }else {
                Log.d(logTag, (trackBegin ? "E" : "") + sb);
            }
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public T createProxy(Class interfaceClass) {
        // The proxy implements only interfaceClass and uses this handler's class loader; the
        // wrapped object must implement that interface for method.invoke to succeed.
        return (T) Proxy.newProxyInstance(this.getClass().getClassLoader(),
                new Class[] { interfaceClass }, this);
    }
}
