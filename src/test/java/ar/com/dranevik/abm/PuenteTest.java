/*
 * Calls the AbmApp object the way the page does and checks the results through Robolectric's
 * shadows. It covers the detection values, the notification permission flow, and saving a base64
 * file. A save goes either through MediaStore into Downloads or, on Android 9, into the app's own
 * Downloads folder, and each save is followed by a view intent. Every test gets a freshly set-up
 * activity and its bridge from @Before.
 */
package ar.com.dranevik.abm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

// Lo que la página le pide al objeto AbmApp.
@RunWith(RobolectricTestRunner.class)
public class PuenteTest {
    private static final String PERMISO = "android.permission.POST_NOTIFICATIONS";
    private MainActivity actividad;
    private Puente puente;

    @Before
    public void arrancar() {
        ActivityController<MainActivity> control =
                Robolectric.buildActivity(MainActivity.class).setup();
        actividad = control.get();
        puente = MainActivityTest.puente(control);
    }

    @Test
    public void laPaginaDetectaElPuente() {
        assertTrue(puente.firebase());
        assertEquals(5, puente.version());
    }

    @Test
    public void pidePermisoUnaVezYDespuesAbreLosAjustes() {
        // Robolectric grants no permissions by default, so notifications start off.
        assertFalse(puente.notificacionesActivas());
        puente.activarNotificaciones();
        assertArrayEquals(new String[]{PERMISO},
                shadowOf(actividad).getLastRequestedPermission().requestedPermissions);
        // Per the assertions, a second call opens the app notification settings instead of asking
        // again.
        puente.activarNotificaciones();
        Intent ajustes = shadowOf(actividad).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", ajustes.getAction());
        assertEquals("ar.com.dranevik.abm",
                ajustes.getStringExtra("android.provider.extra.APP_PACKAGE"));
        shadowOf(actividad.getApplication()).grantPermissions(PERMISO);
        assertTrue(puente.notificacionesActivas());
    }

    @Test
    public void guardaEnDescargasYLoAbre() throws Exception {
        puente.guardarArchivo("QUJD", "text/plain", "nota.txt");
        // The first insert on the resolver is the Downloads entry for this save.
        ContentValues datos = shadowOf(actividad.getContentResolver()).getInsertStatements()
                .get(0).getContentValues();
        assertEquals("nota.txt", datos.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("text/plain", datos.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Guardado en Descargas: nota.txt", ShadowToast.getTextOfLatestToast());
        Intent visor = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("text/plain", visor.getType());
        // Reads the file back through the Uri the view intent carries; the bytes must equal those
        // of "ABC".
        try (InputStream guardado = actividad.getContentResolver().openInputStream(visor.getData())) {
            assertArrayEquals("ABC".getBytes(), guardado.readAllBytes());
        }

        // Sin nombre, sale del tipo.
        puente.guardarArchivo("QUJD", "application/pdf", "");
        // The name becomes ABM- plus digits plus an extension taken from the MIME type, here .pdf
        // for application/pdf.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Guardado en Descargas: ABM-\\d+\\.pdf"));
    }

    @Test
    public void enAndroid9QuedaEnLaCarpetaDeLaApp() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the finally block restores it for the tests that follow.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            puente.guardarArchivo("QUJD", "text/plain", "nota.txt");
            File archivo = new File(actividad.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "nota.txt");
            assertArrayEquals("ABC".getBytes(), Files.readAllBytes(archivo.toPath()));
            Uri uri = shadowOf(actividad).getNextStartedActivity().getData();
            // The file is offered to the viewer as a content Uri under the authority
            // ar.com.dranevik.abm.archivos.
            assertTrue(uri.toString().startsWith("content://ar.com.dranevik.abm.archivos/"));

            // A name that leaves the folder must be refused with the error toast.
            puente.guardarArchivo("QUJD", "text/plain", "../x");
            assertEquals("No se pudo guardar el archivo", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void unBase64MaloTerminaEnElAvisoDeError() {
        // Text that does not decode as base64 must end in the error toast rather than an exception
        // leaving guardarArchivo.
        puente.guardarArchivo("QUJD=X", "text/plain", "nota.txt");
        assertEquals("No se pudo guardar el archivo", ShadowToast.getTextOfLatestToast());
    }
}
