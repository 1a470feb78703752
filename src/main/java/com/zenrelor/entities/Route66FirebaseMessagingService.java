/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived drops a
 * message that lacks notificationId, repeats an ID seen within 24 hours, lacks dateTimeUtc or is
 * over 5 minutes old. It then reads the sound chosen for the message's tag, finds or creates a
 * channel with that sound, and posts the notification if POST_NOTIFICATIONS is granted. The
 * preferences file route66_notification_prefs is shared: the deduplicator keeps its ID map under
 * one key, while sound URIs are read under tag values.
 */
package com.zenrelor.entities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrelor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class Route66FirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Inner rather than static class, so each instance holds a reference to the service; one is
     * created per message and all its state lives in SharedPreferences.
     */
    public class NotificationDeduplicator {

        private static final String PREF_NAME = "route66_notification_prefs";
        private static final String KEY_ID_MAP = "received_notification_id_map";
        private static final long TTL_MILLIS = 24 * 60 * 60 * 1000; // 24 ore

        private final SharedPreferences prefs;

        public NotificationDeduplicator(Context context) {
            this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Verifica se la notifica è duplicata per ID
         */
        public boolean isDuplicate(String notificationId) {
            // Example: an ID stored 25 hours ago is purged below, and the same ID is then accepted
            // as new. The purge is written back only when a new ID is saved, and a duplicate's
            // stored time is not refreshed, so the 24 hours run from first receipt.
            long now = System.currentTimeMillis();
            Map<String, Long> idMap = loadIdMap();

            // Pulizia delle chiavi scadute
            Iterator<Map.Entry<String, Long>> it = idMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                if (now - entry.getValue() > TTL_MILLIS) {
                    it.remove();
                }
            }

            if (idMap.containsKey(notificationId)) {
                return true; // duplicata
            }

            // Nuovo → salva
            idMap.put(notificationId, now);
            saveIdMap(idMap);

            return false;
        }

        private Map<String, Long> loadIdMap() {
            // The map is stored as one JSON object of ID to epoch millis; with nothing stored yet,
            // "{}" yields an empty map.
            String jsonString = prefs.getString(KEY_ID_MAP, "{}");
            Map<String, Long> map = new HashMap<>();
            // A parse failure is swallowed, leaving the map empty or holding the entries read so
            // far; the next save then overwrites the stored JSON with that map.
            try {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    long timestamp = json.getLong(key);
                    map.put(key, timestamp);
                }
            } catch (JSONException e) {
            }
            return map;
        }

        private void saveIdMap(Map<String, Long> map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Long> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // apply() writes to disk asynchronously but updates the in-memory preferences at once,
            // so the next message in the same process sees the new ID.
            prefs.edit().putString(KEY_ID_MAP, json.toString()).apply();
        }
    }

    /**
     * Parses a yyyyMMddHHmmss UTC stamp and returns true when its age is at most minuteDiffFromNow
     * minutes. Example with 5: sent 12:00:00, now 12:04:59 gives 299,000 ms against 300,000, so
     * true; a future stamp has negative age and also passes. An unparseable string returns false,
     * so the message is dropped.
     */
    public boolean isMessageNotOlderThanMinutes(String dateTimeUtcString, Integer minuteDiffFromNow) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date messageUtc = sdf.parse(dateTimeUtcString);
            // The limit is int arithmetic, exact only up to 35,791 minutes, and a null
            // minuteDiffFromNow throws on unboxing.
            boolean isOlder = (System.currentTimeMillis() - messageUtc.getTime()) > (minuteDiffFromNow * 60 * 1000);
            return !isOlder;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();

        String notificationId = data.get("notificationId");
        if (notificationId == null) {
            return;
        }

        // The ID is recorded as seen here, before the age and permission checks, so a message
        // dropped later still blocks a resend of the same ID for 24 hours.
        NotificationDeduplicator deduplicator = new NotificationDeduplicator(this.getApplicationContext());
        if (deduplicator.isDuplicate(notificationId)) {
            return;
        }

        String dateTimeUtc = data.get("dateTimeUtc");
        if (dateTimeUtc == null) {
            return;
        }

        if (!isMessageNotOlderThanMinutes(dateTimeUtc, 5)) {
            return;
        }

        String title = data.get("title");
        String body = data.get("body");
        String messageType = data.get("tag");
        String deepLink = data.get("deep_link");
        String symbol = data.get("symbol");
        String positionType = data.get("positionType");
        String brokerName = data.get("brokerName");
        String accountNumber = data.get("accountNumber");
        String selectedDate = data.get("selectedDate");

        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("route66_notification_prefs", MODE_PRIVATE);

        // The sound is looked up by tag in the same preferences file; with no entry, the system
        // default notification sound is used.
        String soundUriStr = prefs.getString(
                messageType,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        Uri soundUri = Uri.parse(soundUriStr);

        // A channel's sound can't be changed once the channel is created, so a channel whose sound
        // differs is deleted and built again under a new ID.
        String CHANNEL_ID = "route66_notificationchannel_" + messageType;
        String channelId = CHANNEL_ID;
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);

        boolean channelToCreate = true;

        // check se esistono canali obsoleti
        boolean dynamicChannelExist = notificationManager
                .getNotificationChannels()
                .stream()
                .filter(x -> x.getId().startsWith(CHANNEL_ID + "_"))
                .collect(Collectors.toList()).stream().count() > 0;

        // Rebuilt channels carry the base ID plus "_" and a millisecond stamp. When any exist, the
        // first whose sound matches is reused and every other one is deleted, later matches
        // included; with no match a fresh stamped ID is chosen. A plain base-ID channel is left
        // untouched in this branch.
        if (dynamicChannelExist) {
            for (NotificationChannel ch : notificationManager
                    .getNotificationChannels()
                    .stream()
                    .filter(x -> x.getId().startsWith(CHANNEL_ID + "_"))
                    .collect(Collectors.toList())) {
                if (channelToCreate && Objects.equals(soundUri, ch.getSound())) {
                    channelId = ch.getId();
                    channelToCreate = false;
                } else {
                    notificationManager.deleteNotificationChannel(ch.getId());
                }
            }
            if (channelToCreate) {
                channelId = CHANNEL_ID + "_" + System.currentTimeMillis();
            }
        } else {
            // canale statico
            Optional<NotificationChannel> existingChannel = notificationManager
                    .getNotificationChannels()
                    .stream()
                    .filter(x -> x.getId().equals(CHANNEL_ID))
                    .findFirst();

            // With no rebuilt channels, a base-ID channel with a different sound is deleted and
            // replaced under a stamped ID, one with the same sound is reused, and if none exists
            // the channel is created under the plain base ID.
            if (existingChannel.isPresent()) {
                NotificationChannel ch = existingChannel.get();
                if (!Objects.equals(soundUri, ch.getSound())) {
                    // rimuove il canale con sound differente
                    notificationManager.deleteNotificationChannel(ch.getId());
                    channelId = CHANNEL_ID + "_" + System.currentTimeMillis();
                } else {
                    // Canale con stesso sound preesistente:
                    // lo uso così com'è
                    channelToCreate = false;
                }
            }
        }

        if (channelToCreate) {

            // Crea un nuovo canale
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Notifiche MPFX " + messageType,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.mpfx_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);

        NotificationManagerCompat managerCompat =
                NotificationManagerCompat.from(this);

        // This check runs after any channel was created, so a denied permission leaves a new
        // channel in place but posts nothing.
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Using the ID's hash as the notification ID lets a repeat of the same ID replace the
        // shown notification; distinct IDs with equal hashes also replace each other.
        managerCompat.notify(notificationId.hashCode(), builder.build());

    }


}
