/*
 * Starts a local dispatch server on a port the system picks, points both of ac1d's static base
 * URLs at its cgi-bin paths, and builds ac1d through Robolectric's full lifecycle. It then prints
 * the text of every list row and stops the server.
 */
package ac1b.ac2d;

import android.widget.ListView;
import android.widget.TextView;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.DispatchServer;

/**
 * The README's start command, not a test: runs the dispatch server stand-in from stubs/, points
 * the app at it and starts the launcher activity ac1d under Robolectric, printing its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer(Path.of("stubs", "dispatch-data.txt"));
        // Port 0 lets the system choose a free port, and start returns the port it bound, so the
        // URLs always match the running server.
        String host = "http://127.0.0.1:" + server.start(0) + "/cgi-bin/";
        ac1d.sBaseUrl = host + "acCGI.exe";
        ac1d.sBaseUrl2 = host + "ac2CGI.exe";
        // Both URLs are assigned before setup() creates the activity, so everything the activity
        // does from creation on sees the local host.
        ListView rows = Robolectric.buildActivity(ac1d.class).setup().get().getListView();
        System.out.println("ac1d started, dispatch server at " + ac1d.sBaseUrl);
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println(((TextView) rows.getAdapter().getView(i, null, rows)).getText());
        server.stop();
    }
}
