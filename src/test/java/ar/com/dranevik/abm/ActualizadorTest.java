/*
 * Checks that the update check starts the immediate update flow when the store offers one, and
 * shows a toast only when the user asked for the search. The fake manager is put into the static
 * gestor before the activity is built, so the silent check that onCreate runs also goes to the
 * fake.
 */
package ar.com.dranevik.abm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// La Play Store la hace FakeAppUpdateManager, de la misma biblioteca.
@RunWith(RobolectricTestRunner.class)
public class ActualizadorTest {
    private FakeAppUpdateManager play;
    private Puente puente;

    @Before
    public void arrancar() {
        play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        // Actualizador creates a manager only while gestor is null, so this must come before
        // setup.
        Actualizador.gestor = play;
        puente = MainActivityTest.puente(
                Robolectric.buildActivity(MainActivity.class).setup());
        // Runs the listeners of the startup check, whose avisar is false.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conVersionNuevaArrancaLaActualizacionInmediata() {
        play.setUpdateAvailable(6, AppUpdateType.IMMEDIATE);
        puente.buscarActualizacion();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isImmediateFlowVisible());
    }

    @Test
    public void avisaElResultadoSoloSiSePidio() {
        // La revisión callada del arranque no mostró nada.
        assertNull(ShadowToast.getTextOfLatestToast());
        puente.buscarActualizacion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("La app está al día", ShadowToast.getTextOfLatestToast());

        // The test expects this error code to make the search fail, so the failure listener shows
        // its toast.
        play.setInstallErrorCode(InstallErrorCode.ERROR_API_NOT_AVAILABLE);
        puente.buscarActualizacion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No se pudo buscar una versión nueva", ShadowToast.getTextOfLatestToast());
    }
}
