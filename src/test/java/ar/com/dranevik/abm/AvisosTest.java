/*
 * Plays the Firebase side by calling the service's token and message callbacks directly, then
 * checks what the page and the notification shade see. A notification must carry the avisos
 * channel, the title and body from the data, and a tap intent for MainActivity whose url extra is
 * the message url, or "/" when the message has none. A second message with the same tag must
 * replace the first.
 */
package ar.com.dranevik.abm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// Las pruebas hacen la parte de los servidores de Firebase: llaman al servicio como la biblioteca.
@RunWith(RobolectricTestRunner.class)
public class AvisosTest {
    private final Avisos avisos = Robolectric.buildService(Avisos.class).create().get();

    @Test
    public void elTokenLlegaALaPagina() {
        Puente puente = MainActivityTest.puente(
                Robolectric.buildActivity(MainActivity.class).setup());
        // Avisos.token returns "" while no token is stored.
        assertEquals("", puente.token());
        avisos.onNewToken("tok-1");
        assertEquals("tok-1", puente.token());
    }

    @Test
    public void unAvisoSeMuestraYAbreSuUrl() {
        recibir("Pedido 7", "Listo para retirar", "/pedidos/7", "p7");
        Notification aviso = avisos().get(0);
        assertEquals("avisos", aviso.getChannelId());
        assertEquals("Pedido 7", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listo para retirar", aviso.extras.getString(Notification.EXTRA_TEXT));
        Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals("/pedidos/7", abrir.getStringExtra("url"));
    }

    @Test
    public void elMismoTagReemplazaYSinUrlAbreLaRaiz() {
        recibir("Pedido 7", "En camino", "/pedidos/7", "p7");
        recibir("Pedido 7", "Entregado", null, "p7");
        assertEquals(1, avisos().size());
        Notification aviso = avisos().get(0);
        assertEquals("Entregado", aviso.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("/", shadowOf(aviso.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    private void recibir(String titulo, String cuerpo, String url, String tag) {
        RemoteMessage.Builder mensaje = new RemoteMessage.Builder("abm@fcm.googleapis.com")
                .addData("title", titulo).addData("body", cuerpo).addData("tag", tag);
        // Leaving the key out makes datos.get("url") null in onMessageReceived, the case the
        // replacement test covers.
        if (url != null) mensaje.addData("url", url);
        avisos.onMessageReceived(mensaje.build());
    }

    private static List<Notification> avisos() {
        // Lists the notifications currently posted through the application's NotificationManager;
        // a replaced one no longer counts.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
