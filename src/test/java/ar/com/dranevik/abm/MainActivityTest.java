/*
 * Builds MainActivity with Robolectric and checks the start URL, the AbmApp bridge, loading a
 * notification url at launch and through onNewIntent, the offline page and the blob download path.
 * The static helpers vista and puente are also used by the other test classes to reach the WebView
 * and the bridge of a set-up activity.
 */
package ar.com.dranevik.abm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

// Arranque de la app como la abre el lanzador, y un aviso tocado.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ShadowWebView web(ActivityController<MainActivity> control) {
        return shadowOf(vista(control));
    }

    static WebView vista(ActivityController<MainActivity> control) {
        // onCreate sets the WebView itself as the content view, so this cast holds.
        return (WebView) shadowOf(control.get()).getContentView();
    }

    // El objeto AbmApp que la página ve.
    static Puente puente(ActivityController<MainActivity> control) {
        return (Puente) web(control).getJavascriptInterface("AbmApp");
    }

    @Test
    public void arrancaEnElSistemaConElPuente() {
        ShadowWebView web = web(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals("https://sistema.example/", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("AbmApp") instanceof Puente);
    }

    @Test
    public void abreLaUrlDelAvisoAlArrancarYConLaAppAbierta() {
        Intent aviso = new Intent().putExtra("url", "/pedidos/7");
        ActivityController<MainActivity> control =
                Robolectric.buildActivity(MainActivity.class, aviso).setup();
        assertEquals("https://sistema.example/pedidos/7", web(control).getLastLoadedUrl());

        // Sends the intent to the activity that is already running, the onNewIntent path.
        control.newIntent(new Intent().putExtra("url", "https://otro.example/x"));
        assertEquals("https://otro.example/x", web(control).getLastLoadedUrl());
    }

    @Test
    public void sinConexionSoloSiFallaLaPaginaPrincipal() {
        WebView vista = vista(Robolectric.buildActivity(MainActivity.class).setup());
        ShadowWebView web = shadowOf(vista);
        // The error argument can be null because the client only reads pedido.isForMainFrame().
        web.getWebViewClient().onReceivedError(vista, pedido(false), null);
        assertNull(web.getLastLoadDataWithBaseURL());
        web.getWebViewClient().onReceivedError(vista, pedido(true), null);
        assertEquals(SinConexion.HTML, web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void unBlobSeLeeConElScriptDelPuente() {
        ShadowWebView web = web(Robolectric.buildActivity(MainActivity.class).setup());
        web.getDownloadListener().onDownloadStart("https://sistema.example/a.pdf", "", "",
                "application/pdf", 3);
        // A download that is not a blob evaluates no script.
        assertNull(web.getLastEvaluatedJavascript());
        web.getDownloadListener().onDownloadStart("blob:https://sistema.example/1", "", "",
                "application/pdf", 3);
        assertEquals(Puente.leerBlob("blob:https://sistema.example/1", "application/pdf"),
                web.getLastEvaluatedJavascript());
    }

    /**
     * Builds a request whose isForMainFrame answers principal. Any other method answers null,
     * which would throw on unboxing for a method returning a primitive, so the stub fits only the
     * client shown here.
     */
    private static WebResourceRequest pedido(boolean principal) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, metodo, args) -> metodo.getName().equals("isForMainFrame") ? principal : null);
    }
}
