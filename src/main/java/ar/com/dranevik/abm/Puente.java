package ar.com.dranevik.abm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Puente entre la página de la WebView y Android.
public class Puente {
    private final MainActivity actividad;

    Puente(MainActivity actividad) {
        this.actividad = actividad;
    }

    // Le avisa a la página que la app tiene Firebase.
    @JavascriptInterface
    public boolean firebase() {
        // Always true; the page only checks that the bridge answers.
        return true;
    }

    @JavascriptInterface
    public String token() {
        return Avisos.token(actividad);
    }

    // Versión que la app informa a la página.
    @JavascriptInterface
    public int version() {
        // Fixed number; raise it when the bridge gains methods the page should detect.
        return 5;
    }

    // true si el usuario tiene avisos habilitados en ESTA app: el permiso
    // POST_NOTIFICATIONS (33+) y el interruptor de ajustes de Android.
    @JavascriptInterface
    public boolean notificacionesActivas() {
        // Before API 33 there is no runtime permission, so only the settings switch counts.
        boolean permiso = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || actividad.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                == PackageManager.PERMISSION_GRANTED;
        return permiso && NotificationManagerCompat.from(actividad).areNotificationsEnabled();
    }

    // La primera vez se pide el permiso con el diálogo del sistema; después
    // se abren los ajustes de avisos de la app.
    @JavascriptInterface
    public void activarNotificaciones() {
        // JavascriptInterface calls arrive off the UI thread; dialogs and activities must start on
        // it.
        actividad.runOnUiThread(() -> {
            SharedPreferences p = actividad.getSharedPreferences("abm", Context.MODE_PRIVATE);
            boolean faltaPermiso = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && actividad.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                    != PackageManager.PERMISSION_GRANTED;
            // Se recuerda que el diálogo ya se pidió una vez.
            boolean yaPedido = p.getBoolean("permiso_pedido", false);
            if (faltaPermiso && !yaPedido) {
                // Saved before asking, so a dismissed or denied dialog leads to the settings
                // screen next time instead of a request the system may not show again.
                p.edit().putBoolean("permiso_pedido", true).apply();
                actividad.requestPermissions(new String[]{
                        "android.permission.POST_NOTIFICATIONS"}, 2);
            } else {
                Intent ajustes = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                ajustes.putExtra("android.provider.extra.APP_PACKAGE", actividad.getPackageName());
                actividad.startActivity(ajustes);
            }
        });
    }

    // Busca una versión nueva de la app.
    @JavascriptInterface
    public void buscarActualizacion() {
        Actualizador.revisar(actividad, true);
    }

    // Recibe el archivo en base64 desde la página y lo guarda en Descargas.
    @JavascriptInterface
    public void guardarArchivo(String base64, String mime, String nombre) {
        try {
            // Invalid base64 throws and ends in the failure toast.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            if (nombre == null || nombre.isEmpty()) {
                // For example "application/pdf" gives "ABM-<millis>.pdf"; an unknown type gives a
                // name with no extension.
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                nombre = "ABM-" + System.currentTimeMillis()
                        + (ext != null ? "." + ext : "");
            }

            Uri uri;
            // From API 29 MediaStore writes to the shared Downloads folder without storage
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Descargas sin pedir permisos.
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, nombre);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                uri = actividad.getContentResolver().insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                try (OutputStream os = actividad.getContentResolver().openOutputStream(uri)) {
                    os.write(data);
                }
            } else {
                // Android 9 y anteriores: queda en la carpeta privada de la app
                // y se comparte con FileProvider.
                File carpeta = actividad.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File archivo = new File(carpeta, nombre);
                // Rejects names such as "../x" that resolve outside the folder.
                if (!dentroDe(carpeta, archivo)) {
                    throw new IOException("Nombre de archivo no válido: " + nombre);
                }
                try (FileOutputStream os = new FileOutputStream(archivo)) {
                    os.write(data);
                }
                uri = FileProvider.getUriForFile(actividad,
                        actividad.getPackageName() + ".archivos", archivo);
            }

            // Effectively final copy for the lambda.
            String nombreFinal = nombre;
            actividad.runOnUiThread(() -> {
                Toast.makeText(actividad, "Guardado en Descargas: " + nombreFinal,
                        Toast.LENGTH_SHORT).show();
                try {
                    // lo abre con la app que corresponda al tipo
                    Intent abrir = new Intent(Intent.ACTION_VIEW);
                    abrir.setDataAndType(uri, mime);
                    // Lets the viewer app read the content uri.
                    abrir.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    actividad.startActivity(abrir);
                } catch (Exception ignorada) {
                } // sin visor no pasa nada
            });
        } catch (Exception e) {
            // Any failure, including decoding, leaves only this toast.
            actividad.runOnUiThread(() ->
                    Toast.makeText(actividad, "No se pudo guardar el archivo",
                            Toast.LENGTH_SHORT).show());
        }
    }

    // true si el archivo queda dentro de la carpeta indicada.
    private static boolean dentroDe(File carpeta, File archivo) throws IOException {
        // The trailing separator keeps a sibling like "Download2" from matching "Download".
        String base = carpeta.getCanonicalPath() + File.separator;
        return archivo.getCanonicalPath().startsWith(base);
    }

    // JavaScript que baja el blob de la página y se lo pasa a guardarArchivo,
    // con el nombre del atributo download del enlace si lo tiene.
    static String leerBlob(String url, String mime) {
        // The result is a data URL "data:<type>;base64,<data>", so the part after the comma is the
        // payload. An empty blob type falls back to mime, and an empty name makes guardarArchivo
        // generate one.
        return "(async()=>{const b=await (await fetch('" + url + "')).blob();"
                + "const r=new FileReader();r.onload=()=>AbmApp.guardarArchivo("
                + "r.result.split(',')[1],b.type||'" + mime + "',"
                + "(document.querySelector('a[href=\"" + url + "\"]')||{}).download||'');"
                + "r.readAsDataURL(b);})()";
    }
}
