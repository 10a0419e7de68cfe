/*
 * Holds a fixed offline page as one HTML string: a centered card with a heading, a short message
 * and a button-styled link back to the system's address, with a 44px minimum height so it is easy
 * to tap.
 */
package ar.com.dranevik.abm;

final class SinConexion {
    /**
     * Styles are inline and the page loads no outside resources, so it can render with no network
     * at all.
     */
    static final String HTML = "<!doctype html><html lang='es'><head>"
            + "<meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
            + "<style>"
            + "body{margin:0;min-height:100vh;display:grid;place-items:center;padding:24px;"
            + "box-sizing:border-box;font-family:system-ui,sans-serif;background:#EEECE7;color:#18181b;text-align:center}"
            + "main{background:#fff;border-radius:4px;box-shadow:0 0 0 1px #e4e4e7;padding:28px 20px;max-width:26rem}"
            + "h1{font-size:1.25rem;margin:0 0 8px}"
            + "p{color:#52525b;line-height:1.5}"
            + "a{display:inline-flex;align-items:center;min-height:44px;margin-top:8px;padding:0 18px;"
            + "border-radius:4px;background:#155E6E;color:#fff;font-weight:600;text-decoration:none}"
            + "</style></head><body>"
            + "<main><h1>Sin conexión</h1>"
            + "<p>No se pudo llegar al sistema. Revisá la señal o el wifi y probá de nuevo.</p>"
            + "<a href='https://sistema.example/'>Reintentar</a>"
            + "</main></body></html>";

    /**
     * Constant holder only, never instantiated.
     */
    private SinConexion() {
    }
}
