/*
 * Static helpers, each wrapping one constructor or one call on a platform or library type, such as
 * notification channels, topics request builders, file-system exceptions, priority queues, class
 * loaders and an app bar setting. No state is shared; each method just returns or performs the
 * wrapped result.
 */
package androidx.tracing;

import android.adservices.topics.GetTopicsRequest;
import android.app.NotificationChannel;

import com.google.android.material.appbar.AppBarLayout;

import dalvik.system.DelegateLastClassLoader;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Holds only static methods and no fields, so calls never affect one another and may come in any
 * order.
 */
public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static /* synthetic */ void m_4() {
    }

    public static /* synthetic */ void m$2() {
    }

    public static /* synthetic */ void m$3() {
    }

    public static /* synthetic */ FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    public static /* synthetic */ PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * The layout must be non-null, or this call throws a NullPointerException before any setting
     * changes.
     */
    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static /* synthetic */ void m$4() {
    }

    public static /* synthetic */ void m$1() {
    }

    /**
     * Passes the three strings to the constructor unchanged and in the same order.
     */
    public static /* synthetic */ FileSystemException m(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static /* synthetic */ FileSystemLoopException m_2(String str) {
        return new FileSystemLoopException(str);
    }

    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static /* synthetic */ NoSuchFileException m_3(String str, String str2, String str3) {
        return new NoSuchFileException(str, str2, str3);
    }
}
