/*
 * A coroutine exception handler that acts only on API 26 and 27. There it passes the exception to
 * the handler returned by Thread.getUncaughtExceptionPreHandler, found by reflection. The Method
 * is looked up once and cached in _preHandler, and on other API levels nothing happens. Checked
 * reflection exceptions from invoke are rethrown wrapped in RuntimeException.
 */
package app.exception;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class LegacyUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds "this" until the lookup ran, then the found Method or null.
    private volatile Object _preHandler = this;

    public LegacyUncaughtHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        // handleException cannot declare checked exceptions, so the reflection failures are
        // wrapped.
        try {
            handleUncaught(exception);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public final void handleUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Method method;
        // Only API 26 and 27 expose Thread.getUncaughtExceptionPreHandler.
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Object obj = _preHandler;
            // obj == this means no lookup has run yet. A cached null means the lookup failed, and
            // it is not retried.
            Method methodObj = obj != this ? (Method) obj : null;
            if (obj == this) {
                try {
                    methodObj = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // Only a public static method can be called through invoke(null); any other
                    // kind is treated as absent.
                    if (!Modifier.isPublic(methodObj.getModifiers()) || !Modifier.isStatic(methodObj.getModifiers())) {
                        methodObj = null;
                    }
                } catch (Throwable th) {
                    methodObj = null;
                }
                // The volatile write makes the cached result visible to later calls on any thread.
                // Concurrent first calls may each run the lookup and store the same outcome.
                _preHandler = methodObj;
                method = methodObj;
            } else {
                method = methodObj;
            }
            Object objInvoke = method != null ? method.invoke(null, new Object[0]) : null;
            // A result that is not an UncaughtExceptionHandler, including null, means no handler
            // is called.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) ((!(objInvoke instanceof Thread.UncaughtExceptionHandler) || objInvoke == null) ? null : objInvoke);
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
