/*
 * Sets up one high-importance notification channel and posts notifications whose tap opens
 * MainActivity with a url extra. mostrar calls crearCanal before every post, so callers need no
 * setup step; on API 26 and up, creating a channel that already exists leaves its stored user
 * settings in place. The same id serves as notification id and PendingIntent request code, so a
 * repeated tag replaces the earlier notification and its target url.
 */
package ar.com.dranevik.abm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

// Arma el canal de avisos y muestra las notificaciones que abren la app en una url.
final class Notificaciones {

    // El sistema recuerda la importancia del canal una vez creado.
    static final String CANAL = "avisos";

    /**
     * Only static helpers, so it is never instantiated.
     */
    private Notificaciones() {}

    static void crearCanal(Context ctx) {
        // Channels exist only from API 26 (O); older versions skip this and rely on the builder's
        // priority and defaults.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel canal = new NotificationChannel(
                CANAL, ctx.getString(R.string.canal_avisos),
                NotificationManager.IMPORTANCE_HIGH);
        canal.setDescription(ctx.getString(R.string.canal_avisos_desc));
        canal.enableVibration(true);
        // Alternating off/on milliseconds: no delay, buzz 150, pause 80, buzz 150.
        canal.setVibrationPattern(new long[]{0, 150, 80, 150});
        canal.enableLights(true);
        canal.setLightColor(Color.parseColor("#E3304A"));
        canal.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(canal);
    }

    static void mostrar(Context ctx, String titulo, String cuerpo,
                        String url, String tag) {
        crearCanal(ctx);
        Intent intent = new Intent(ctx, MainActivity.class);
        // A null or empty url falls back to "/", so MainActivity always receives a non-empty path.
        intent.putExtra("url", url == null || url.isEmpty() ? "/" : url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // El tag del aviso sirve de id; sin tag, cada aviso tiene uno nuevo.
        int id = (tag != null ? tag : titulo + System.currentTimeMillis()).hashCode();
        // FLAG_UPDATE_CURRENT swaps in the new url when an id repeats; FLAG_IMMUTABLE is required
        // for PendingIntents from API 31.
        PendingIntent abrir = PendingIntent.getActivity(ctx, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Priority and defaults only take effect below API 26; from then on the channel settings
        // decide sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CANAL)
                .setSmallIcon(R.drawable.ic_aviso)
                .setColor(Color.parseColor("#E3304A"))
                .setContentTitle(titulo)
                .setContentText(cuerpo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(cuerpo))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(abrir);
        try {
            // el permiso POST_NOTIFICATIONS puede haberse retirado en ajustes;
            // mejor un aviso perdido que un cierre de la app
            NotificationManagerCompat.from(ctx).notify(id, builder.build());
        } catch (SecurityException ignorada) {
        }
    }
}
