package ar.com.dranevik.abm;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

// Busca en Google Play una versión nueva de la app.
final class Actualizador {

    // Se arma una sola vez.
    static AppUpdateManager gestor;

    private Actualizador() {}

    // avisar: el usuario pidió la búsqueda y se le dice qué pasó; si no, solo se actualiza.
    static void revisar(Activity actividad, boolean avisar) {
        if (gestor == null) {
            gestor = AppUpdateManagerFactory.create(actividad.getApplicationContext());
        }
        gestor.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        gestor.startUpdateFlow(info, actividad,
                                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                    } else if (avisar) {
                        Toast.makeText(actividad, "La app está al día", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> {
                    if (avisar) {
                        Toast.makeText(actividad, "No se pudo buscar una versión nueva",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
