package ar.com.dranevik.abm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

// Abre el sistema en una WebView y le suma lo que la página no puede hacer sola.
public class MainActivity extends Activity {
    static final String SISTEMA = "https://sistema.example/";

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        WebSettings ajustes = web.getSettings();
        ajustes.setJavaScriptEnabled(true);
        ajustes.setDomStorageEnabled(true);
        // El nombre que usa la página y el script de Puente.leerBlob.
        web.addJavascriptInterface(new Puente(this), "AbmApp");
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView vista, WebResourceRequest pedido,
                                        WebResourceError error) {
                // Solo la página principal: una imagen o un script que falla no tapa el sistema.
                if (pedido.isForMainFrame()) {
                    vista.loadDataWithBaseURL(null, SinConexion.HTML, "text/html", "utf-8", null);
                }
            }
        });
        // Los blob: solo existen dentro de la página: los lee su propio JavaScript.
        web.setDownloadListener((url, agente, disposicion, mime, largo) -> {
            if (url.startsWith("blob:")) {
                web.evaluateJavascript(Puente.leerBlob(url, mime), null);
            }
        });
        setContentView(web);
        abrir(getIntent());
        Actualizador.revisar(this, false);
    }

    // Un aviso tocado con la app ya abierta llega acá (SINGLE_TOP).
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        abrir(intent);
    }

    // Carga la url del aviso (una ruta como "/pedidos/7" o una dirección entera), o el sistema.
    private void abrir(Intent intent) {
        String url = intent.getStringExtra("url");
        web.loadUrl(url == null ? SISTEMA : URI.create(SISTEMA).resolve(url).toString());
    }
}
