/*
 * Wraps PendingIntent factories and receiver registration so callers get consistent behaviour
 * across Android API levels. Every PendingIntent helper routes its flags through pendingFlags,
 * which adds immutability on API 31 and later when the caller chose no mutability. Both
 * registerReceiver overloads hand off to the nested Api33 class on API 33 and later, where an
 * export flag is added. Older releases use the platform overloads that take no export flag.
 */
package tv.lanranor.compat;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

/** Helpers de compatibilité pour les API Android plus récentes. */
public final class AndroidCompat {

    /**
     * The intent, request code and context go to the platform factory unchanged; only the flags
     * are adjusted by pendingFlags, and the four other factory helpers below follow the same
     * pattern.
     */
    public static PendingIntent getActivity(
            Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(
                context, requestCode, intent, pendingFlags(flags));
    }

    public static PendingIntent getBroadcast(
            Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(
                context, requestCode, intent, pendingFlags(flags));
    }

    public static PendingIntent getService(
            Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(
                context, requestCode, intent, pendingFlags(flags));
    }

    public static PendingIntent getActivities(
            Context context, int requestCode, Intent[] intents, int flags) {
        return PendingIntent.getActivities(
                context, requestCode, intents, pendingFlags(flags));
    }

    public static PendingIntent getActivities(
            Context context, int requestCode, Intent[] intents, int flags,
            Bundle options) {
        return PendingIntent.getActivities(
                context, requestCode, intents, pendingFlags(flags), options);
    }

    /**
     * The export-flag overloads are only reached when SDK_INT is at least 33; lower levels call
     * the flagless overload with the same receiver and filter.
     */
    public static Intent registerReceiver(
            Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return Api33.registerReceiver(context, receiver, filter);
        }
        return context.registerReceiver(receiver, filter);
    }

    public static Intent registerReceiver(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter,
            String broadcastPermission,
            Handler scheduler) {
        if (Build.VERSION.SDK_INT >= 33) {
            return Api33.registerReceiver(
                    context, receiver, filter, broadcastPermission, scheduler);
        }
        return context.registerReceiver(
                receiver, filter, broadcastPermission, scheduler);
    }

    /**
     * Example on API 31: FLAG_UPDATE_CURRENT alone becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE,
     * while FLAG_UPDATE_CURRENT | FLAG_MUTABLE is returned as is. Below 31 nothing is added.
     */
    public static int pendingFlags(int flags) {
        if (Build.VERSION.SDK_INT < 31) {
            return flags;
        }
        if ((flags & PendingIntent.FLAG_IMMUTABLE) != 0
                || (flags & PendingIntent.FLAG_MUTABLE) != 0) {
            return flags;
        }
        // Sur Android 12+, sans mutabilité explicite, le PendingIntent devient immuable.
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Holds the calls that pass an export flag, reached only from the SDK_INT check in the outer
     * registerReceiver methods.
     */
    public static final class Api33 {

        public static Intent registerReceiver(
                Context context, BroadcastReceiver receiver, IntentFilter filter) {
            // A filter containing the "media_control" action is registered as not exported; any
            // other filter is registered as exported.
            return context.registerReceiver(
                    receiver,
                    filter,
                    filter.hasAction("media_control")
                            ? Context.RECEIVER_NOT_EXPORTED
                            : Context.RECEIVER_EXPORTED);
        }

        public static Intent registerReceiver(
                Context context,
                BroadcastReceiver receiver,
                IntentFilter filter,
                String broadcastPermission,
                Handler scheduler) {
            return context.registerReceiver(
                    receiver,
                    filter,
                    broadcastPermission,
                    scheduler,
                    filter.hasAction("media_control")
                            ? Context.RECEIVER_NOT_EXPORTED
                            : Context.RECEIVER_EXPORTED);
        }
    }
}
