import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

// GPS started as a host starts the applet: new GPS(), an AppletStub whose document base is the repo root, init(), start().
class GPSAppletTest {
	@Test
	void appletLoadsItsMapsFromTheDocumentBaseAndDetects() throws Exception {
		// The maps are read relative to the document base, so it must be the directory that holds
		// img/. This directory is two levels above the working directory.
		URL base = new File("../..").getCanonicalFile().toURI().toURL();		// from target/classes
		GPS g = GPSTest.on(() -> applet(base));
		GPSTest.awaitStart(g);
		assertTrue(g.img == g.imgJ && g.pgw == 470 && g.imgW != null);
		assertNull(g.imgC);
		assertNull(g.rb3.getParent(), "中国地方地図 not offered");
		GPSTest.ui(() -> { g.etime = 0; g.btnCal.doClick(); });				// exact clock: no 誤差過大 dialog
		assertEquals(3, GPSTest.count(g.rec, 2));
		assertTrue(g.errD < 0.1 && g.calcFlag == 1);
		GPSTest.ui(g::destroy);												// the host leaves or reloads the page
		// The join is bounded to 2 s, so a thread that destroy fails to end fails the assertion
		// instead of hanging the test.
		g.th.join(2000);
		assertFalse(g.th.isAlive(), "satellite thread ends");
	}

	// a document base without img/: the start says so in a dialog instead of dividing by the map's zero size
	@Test
	void aMissingMapIsReportedAndTheMapPanelStaysQuiet() throws Exception {
		URL base = Files.createTempDirectory("noimg").toUri().toURL();
		// This is an array so the lambda can hand out the applet while dialog() returns the
		// message.
		GPS[] g = new GPS[1];
		assertEquals("地図画像が読めません", GPSTest.dialog(() -> g[0] = applet(base)));
		GPSTest.ui(() -> GPSTest.mouse(g[0].p21, MouseEvent.MOUSE_MOVED, 100, 100));		// throws if it divides
	}

	static GPS applet(URL base) {
		// This field is static: it is set before construction and stays 1 for anything run later
		// in this JVM.
		GPS.appletMode = 1;
		GPS applet = new GPS();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		// Init and start run in host order, before the frame is shown and first paints.
		applet.init();
		applet.start();
		JFrame frame = new JFrame("applet");
		frame.getContentPane().add(applet);
		frame.setSize(780, 650);
		frame.setVisible(true);
		return applet;
	}
}
