/*
 * Serves three unrelated roles, and each one casts owner to the type it needs: NotificationWorker,
 * View or Context. A wrong owner type throws ClassCastException. As a Volley listener, onResponse
 * reads a JSON array of dated messages and posts a notification for every item dated after the day
 * stored in the worker's preferences. It then stores the newest day it posted. commitContent hands
 * content committed by an input method to the owner view, first requesting URI permission when
 * asked. create opens a framework SQLite helper whose database lives in the no-backup directory.
 */
package app.download

import androidx.collection.ArraySet
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.android.volley.Response

import com.cyvedex.member.NotificationActivity
import com.cyvedex.member.NotificationWorker
import com.cyvedex.member.R

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class NotificationCallback(val owner: Any) : Response.Listener<JSONArray>, SupportSQLiteOpenHelper.Factory {

    /**
     * Dates compare by calendar day, because the format keeps only year, month and day. An item
     * counts as new only if its day is strictly later than the stored day. Several items on the
     * same new day all notify in one batch, but items on that day arriving in a later response are
     * not posted again.
     */
    override fun onResponse(response: JSONArray) {
        val jsonArray = response as JSONArray
        val worker = owner as NotificationWorker

        Log.i("NotificationWorker", "Fetched JSON: $jsonArray")

        // Locale.US keeps the digits ASCII, so the day written back to preferences parses the same
        // way on any device locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val prefs = worker.prefs

        // This parse sits outside the per-item try, so a stored string that does not match the
        // format throws ParseException out of onResponse before any item is handled.
        val lastDateStr = prefs.getString(worker.lastProcessedDateKey, null)
        val lastDate = lastDateStr?.let { dateFormat.parse(it) }

        // Holds the latest day actually notified in this batch. It stays null when nothing new
        // arrived, and then the stored day is left unchanged.
        var newestProcessedDate: Date? = null

        for (i in 0 until jsonArray.length()) {

            // getJSONObject sits outside the per-item try, so an element that is not a JSON object
            // throws JSONException and ends the whole response.
            val item = jsonArray.getJSONObject(i)

            // Both keys are required, and "Message" is capitalised. An item with a missing key
            // (JSONException) or an unparsable date (ParseException) is skipped, so the rest of the
            // batch still notifies and the newest date is still saved.
            val dateStr: String
            val message: String
            val currentDate: Date?
            try {
                dateStr = item.getString("date")
                message = item.getString("Message")
                currentDate = dateFormat.parse(dateStr)
            } catch (e: Exception) {
                continue
            }

            Log.i(
                "NotificationWorker",
                "Processing: date=$dateStr, message=$message"
            )

            // With no stored day, every item with a parsable date notifies. Otherwise an item
            // dated on the stored day or earlier is skipped, because after() is strict.
            if (currentDate != null && (lastDate == null || currentDate.after(lastDate))) {

                val context = worker.applicationContext
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val sdkInt = Build.VERSION.SDK_INT
                val channelId = worker.channelId
                // Channels exist only from API 26. Creating the channel with the same id on every
                // item does not reset settings the user has changed for it.
                if (sdkInt >= 26) {
                    manager.createNotificationChannel(
                        NotificationChannel(channelId, "DMWO Notifications", NotificationManager.IMPORTANCE_DEFAULT)
                    )
                }

                val intent = Intent(context, NotificationActivity::class.java)
                intent.putExtra("NOTIFICATION_MESSAGE", message)
                // NEW_TASK is required to start an activity from the application context.
                // CLEAR_TASK with it replaces any existing task, so the tapped message opens in a
                // fresh task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Each PendingIntent gets its own request code from the clock plus the item's
                // index, so items handled in the same millisecond differ too. This keeps
                // FLAG_UPDATE_CURRENT from overwriting the message extra of an earlier,
                // still-visible notification.
                val contentIntent = PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt() + i,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // Notification assembled the way the compat builder does it
                val compatBuilder = NotificationValues()
                val actions = ArrayList<Any?>()
                val persons = ArrayList<Any?>()
                compatBuilder.a = ArrayList<Any?>()
                val notification = Notification()
                notification.`when` = System.currentTimeMillis()
                notification.audioStreamType = -1
                var people = ArrayList<Any?>()
                compatBuilder.g = true
                notification.icon = R.drawable.ic_notification

                var title: CharSequence = "Example New Message"
                // Title and text are cut to their first 5120 characters. The title constant is far
                // shorter and is always kept whole. A 6000-character message keeps its first 5120.
                if ("Example New Message".length > 5120) {
                    title = "Example New Message".subSequence(0, 5120)
                }
                compatBuilder.b = title
                compatBuilder.c = if (message.length > 5120) message.subSequence(0, 5120) else message

                val bigTextStyle = BigTextValues()
                bigTextStyle.h = if (message.length > 5120) message.subSequence(0, 5120) else message
                compatBuilder.a(bigTextStyle)

                // Auto-cancel when tapped
                notification.flags = notification.flags or 0x10
                compatBuilder.d = contentIntent
                ArrayList<Any?>()
                val extras = Bundle()

                // Only the API 26 constructor takes a channel id; before that the builder has no
                // channel.
                val builder: Notification.Builder = if (sdkInt >= 26) {
                    Notification.Builder(context, channelId)
                } else {
                    Notification.Builder(context)
                }
                // Each flag bit on notification is read back into the builder. Only 0x10 was set
                // above, so auto-cancel is on while ongoing (2), only-alert-once (8) and
                // full-screen (0x80) stay off.
                builder.setWhen(notification.`when`).setSmallIcon(notification.icon, notification.iconLevel)
                    .setContent(notification.contentView).setTicker(notification.tickerText, null)
                    .setVibrate(notification.vibrate)
                    .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                    .setOngoing((notification.flags and 2) != 0).setOnlyAlertOnce((notification.flags and 8) != 0)
                    .setAutoCancel((notification.flags and 0x10) != 0).setDefaults(notification.defaults)
                    .setContentTitle(compatBuilder.b).setContentText(compatBuilder.c).setContentInfo(null)
                    .setContentIntent(compatBuilder.d)
                    .setDeleteIntent(notification.deleteIntent)
                    .setFullScreenIntent(null, (notification.flags and 0x80) != 0).setNumber(0)
                    .setProgress(0, 0, false)
                // The null is cast to Icon to pick the Icon overload of setLargeIcon rather than
                // the Bitmap one.
                builder.setLargeIcon(null as Icon?)
                builder.setSubText(null).setUsesChronometer(false).setPriority(0)

                val actionIterator = actions.iterator()
                if (actionIterator.hasNext()) {
                    actionIterator.next()
                    throw ClassCastException()
                }

                val builderExtras = compatBuilder.f
                if (builderExtras != null) {
                    extras.putAll(builderExtras)
                }
                builder.setShowWhen(true)
                builder.setLocalOnly(false)
                builder.setGroup(null)
                builder.setSortKey(null)
                builder.setGroupSummary(false)
                builder.setCategory(null)
                builder.setColor(0)
                builder.setVisibility(0)
                builder.setPublicVersion(null)
                // Replays the sound and audio attributes held on notification. From API 26 the
                // channel block below clears them again.
                builder.setSound(notification.sound, notification.audioAttributes)

                if (sdkInt < 28) {
                    val personUris = ArrayList<Any?>(persons.size)
                    val personIterator = persons.iterator()
                    if (personIterator.hasNext()) {
                        personIterator.next()
                        throw ClassCastException()
                    }
                    val merged = ArraySet<Any?>(personUris.size + people.size)
                    merged.addAll(personUris)
                    merged.addAll(people)
                    people = ArrayList(merged)
                }

                if (!people.isEmpty()) {
                    val size = people.size
                    var index = 0
                    while (index < size) {
                        val person = people[index]
                        index++
                        builder.addPerson(person as String)
                    }
                }

                val invisibleActions = compatBuilder.a
                if (invisibleActions.size > 0) {
                    if (compatBuilder.f == null) {
                        compatBuilder.f = Bundle()
                    }
                    var carExtensions = compatBuilder.f.getBundle("android.car.EXTENSIONS")
                    if (carExtensions == null) {
                        carExtensions = Bundle()
                    }
                    val carExtensionsCopy = Bundle(carExtensions)
                    val invisibleActionsBundle = Bundle()
                    if (invisibleActions.size > 0) {
                        0.toString()
                        if (invisibleActions[0] == null) {
                            Bundle()
                            throw NullPointerException()
                        }
                        throw ClassCastException()
                    }
                    carExtensions.putBundle("invisible_actions", invisibleActionsBundle)
                    carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle)
                    if (compatBuilder.f == null) {
                        compatBuilder.f = Bundle()
                    }
                    compatBuilder.f.putBundle("android.car.EXTENSIONS", carExtensions)
                    extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy)
                }

                val sdkVersion = Build.VERSION.SDK_INT
                // compatBuilder.f becomes the builder's extras only from API 24. Below that, the
                // locally gathered extras bundle is attached instead, just before build.
                if (sdkVersion >= 24) {
                    builder.setExtras(compatBuilder.f)
                    builder.setRemoteInputHistory(null as Array<CharSequence>?)
                }
                if (sdkVersion >= 26) {
                    builder.setBadgeIconType(0)
                    builder.setShortcutId(null)
                    builder.setTimeoutAfter(0)
                    builder.setGroupAlertBehavior(0)
                    builder.setSettingsText(null)
                    // The channel decides sound, lights and vibration
                    if (!TextUtils.isEmpty(channelId)) {
                        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
                    }
                }
                if (sdkVersion >= 28) {
                    val personIterator = persons.iterator()
                    if (personIterator.hasNext()) {
                        personIterator.next()
                        throw ClassCastException()
                    }
                }
                if (sdkVersion >= 29) {
                    builder.setAllowSystemGeneratedContextualActions(compatBuilder.g)
                    builder.setBubbleMetadata(null)
                }

                val style = compatBuilder.e
                if (style != null) {
                    // Constructing the platform BigTextStyle with builder binds it to that
                    // builder, so the expanded view shows the full message without keeping a
                    // reference.
                    Notification.BigTextStyle(builder).setBigContentTitle(null).bigText(style.h as CharSequence?)
                }

                // Every branch ends in build(). Only below API 24 are the local extras set first,
                // because the earlier setExtras call runs only from API 24.
                val builtNotification = if (sdkVersion >= 26) {
                    builder.build()
                } else if (sdkVersion >= 24) {
                    builder.build()
                } else {
                    builder.setExtras(extras)
                    builder.build()
                }

                if (style != null) {
                    // The marker string is written into the built notification's extras after
                    // build, so it travels with the posted notification rather than with the
                    // builder.
                    val notificationExtras = builtNotification.extras
                    if (notificationExtras != null) {
                        notificationExtras.putString(
                            "androidx.core.app.extra.COMPAT_TEMPLATE",
                            "androidx.core.app.NotificationCompat\$BigTextStyle"
                        )
                    }
                }

                // The id also comes from the clock truncated to Int plus the item's index, so each
                // item posts a separate notification, even within the same millisecond.
                manager.notify(System.currentTimeMillis().toInt() + i, builtNotification)

                Log.i("NotificationWorker", "Notification created: $message")

                // Keeps the latest day over all notified items whatever the array order. Items
                // dated on a later day and then an earlier day leave the later day stored.
                if (newestProcessedDate == null || currentDate.after(newestProcessedDate)) {
                    newestProcessedDate = currentDate
                }
            }
        }

        // The day is saved only after the loop finishes. If an exception escapes mid-batch,
        // nothing is saved, and the items already notified still count as new against the old
        // stored day. apply() writes to disk asynchronously.
        newestProcessedDate?.let {
            prefs.edit()
                .putString(
                    worker.lastProcessedDateKey,
                    dateFormat.format(it)
                )
                .apply()

            Log.i(
                "NotificationWorker",
                "Updated last processed date: ${dateFormat.format(it)}"
            )
        }
    }

    /**
     * Permission is requested only when flag bit 1 is set on API 25 or higher. If the request
     * throws, the content is refused and false is returned. On older APIs, or without that bit,
     * opts passes through untouched and no permission is requested.
     */
    fun commitContent(
        content: InputContentInfoCompat,
        flags: Int,
        opts: Bundle?
    ): Boolean {

        var opts = opts

        val sdkInt = Build.VERSION.SDK_INT
        // Flag 1: grant read permission on the content URI
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                content.requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                return false
            }

            // opts is copied before the platform content info is added, so the caller's bundle is
            // never modified. A null opts becomes a fresh bundle.
            val inputContentInfo = content.unwrap() as Parcelable
            if (opts == null) {
                opts = Bundle()
            } else {
                opts = Bundle(opts)
            }

            opts.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                inputContentInfo
            )
        }

        val impl = content

        // The content URI becomes the single clip item with the content's description. The link
        // URI travels separately on the ContentInfoCompat.
        val clip = ClipData(
            impl.description,
            ClipData.Item(impl.contentUri)
        )

        val builder = ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)

        builder.setLinkUri(impl.linkUri)
        builder.setExtras(opts)

        // Success is reported only when performReceiveContent returns null.
        return ViewCompat.performReceiveContent(
            owner as View,
            builder.build()
        ) == null
    }

    /**
     * A new configuration is built from owner's context, keeping only the incoming name and
     * callback. Any other settings in configuration are dropped. The no-backup directory is
     * forced, and the helper may discard the database file while recovering from a failed open.
     */
    override fun create(
        configuration: SupportSQLiteOpenHelper.Configuration
    ): SupportSQLiteOpenHelper {

        val context = owner as Context
        val callback = configuration.callback
        val name = configuration.name

        // An empty name is rejected as well as null, because a database stored in the no-backup
        // directory needs a file name rather than an in-memory database.
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory."
            )
        }

        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name)
                .callback(callback)
                .noBackupDirectory(true)
                .allowDataLossOnRecovery(true)
                .build()
        )
    }
}
