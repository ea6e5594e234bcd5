// Stand-in for the browser's applet host (no browser, appletviewer or Java plug-in runs applets on Java 17).
// It does the host's part only: new GPS(), an AppletStub whose document and code base are the folder the
// command runs in (the repo root, where img/ is), init(), start(), and the applet shown in a 780 x 650 frame.
// Run from the repo root: mvn -q compile && java -cp target/classes stubs/AppletHost.java
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.JFrame;

public class AppletHost {
	public static void main(String[] args) throws Exception {
		URL base = Path.of("").toAbsolutePath().toUri().toURL();
		GPS applet = new GPS();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		applet.start();
		JFrame frame = new JFrame("GPS (applet)");
		frame.getContentPane().add(applet);
		frame.setSize(780, 650);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
