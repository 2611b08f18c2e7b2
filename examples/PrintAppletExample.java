import com.fr.view.PrintApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Does a browser's part for com.fr.view.PrintApplet, and no more: it logs in as the sample's user,
 * opens a session of a report on a running server, gives the applet the parameters that the
 * server's fr_applet_load page gives it (sessionid, and the url of fr_applet_print), and calls init.
 * The applet reads the report's settings and pages from that url and prints them (the print dialog
 * comes first) on the default printer.
 */
public class PrintAppletExample {

    public static void main(String[] args) throws Exception {
        final String server = args.length > 0 ? args[0] : "http://localhost:8080/ReportServer";
        String reportlet = args.length > 1 ? args[1] : "grouped.cpt";

        // The sample has privileges on: log in as its user, as a browser would, and keep the
        // session's cookie for the applet's own requests too.
        CookieHandler.setDefault(new CookieManager());
        new URL(server + "?op=fs_u_login&uid=admin&pwd=admin").openStream().close();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(server + "?op=getSessionID&reportlet=" + reportlet).openStream(), "UTF-8"));
        String sessionID = reader.readLine().trim();
        reader.close();

        final Map parameters = new HashMap();
        parameters.put("sessionid", sessionID);
        parameters.put("url", server + "?op=fr_applet_print&sessionID=" + sessionID);

        PrintApplet applet = new PrintApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return getCodeBase();
            }

            public URL getCodeBase() {
                try {
                    return new URL(server);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public String getParameter(String name) {
                return (String) parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        applet.init();
        System.exit(0);
    }
}
