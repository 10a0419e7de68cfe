package ar.com.dranevik.abm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

// Recibe de Firebase el token del dispositivo y los avisos push.
public class Avisos extends FirebaseMessagingService {

    // Token que la app le pasa a la página; vacío hasta que Firebase da uno.
    static String token(Context ctx) {
        return ctx.getSharedPreferences("abm", Context.MODE_PRIVATE).getString("token", "");
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("abm", MODE_PRIVATE).edit().putString("token", token).apply();
    }

    // Los datos traen las claves de un aviso web push: title, body, url y tag.
    @Override
    public void onMessageReceived(RemoteMessage mensaje) {
        Map<String, String> datos = mensaje.getData();
        Notificaciones.mostrar(this, datos.get("title"), datos.get("body"),
                datos.get("url"), datos.get("tag"));
    }
}
