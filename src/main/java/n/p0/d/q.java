package n.p0.d;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's parameter null check under a shortened name.
 */
public final class q {
    public static void e(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
