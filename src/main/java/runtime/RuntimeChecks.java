package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * The Kotlin null and lateinit checks that the Java sources make, handed to Kotlin's own.
 */
public final class RuntimeChecks {
    private RuntimeChecks() {
    }

    public static void checkValueNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
