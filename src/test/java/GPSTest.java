/*
 * Drives the GPS application through its Swing event thread and checks its fields, labels, dialogs
 * and screen pixels after each simulated user action. One frame and one GPS, found once after
 * GPS.main, are shared by every test, so the per-test setup writes fixed values back into runFlag,
 * the settings, the combos and the map choice, letting tests run in any order. The helpers queue
 * work on the event thread and block for it, forge mouse and wheel events, catch and dispose
 * option-pane dialogs, and sample the screen for blue readout text. Several tests read GPS fields
 * from the test thread right after a ui call has returned.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The application as GPS.main starts it; one frame serves all tests (closing it would exit the JVM).
class GPSTest {
	static JFrame frame;
	static GPS g;

	@BeforeAll
	static void startApplication() throws Exception {
		// The loop keeps the last frame whose title starts with "iEarth GPS"; if none matches,
		// frame stays null and the lookup below fails inside on().
		GPS.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().startsWith("iEarth GPS")) frame = (JFrame) f;
		}
		// The GPS is taken as the first component of the content pane, read on the event thread.
		g = on(() -> (GPS) frame.getContentPane().getComponent(0));
		awaitStart(g);
	}

	// Each test starts running, on the Japan map, with P1 at Hiroshima, no Pc and the initial settings.
	@BeforeEach
	void initialState() throws Exception {
		// The whole reset runs as one event-thread task, so no paint in between sees half-reset
		// state.
		ui(() -> {
			g.runFlag = 1; g.stepMode = 0; g.optiMode = 0; g.sc[0] = 0;
			// These five values are the ones the reset box must bring back (see
			// globeWheelSetsObservationAndResetRestoresIt).
			g.etime = 3; g.angMask = 15; g.alpha = 135; g.beta = 35; g.slp = 100;
			g.setSC2();
			g.chk1.setSelected(false); g.chk2.setSelected(false);
			g.cbCity.setSelectedIndex(0);
			// doClick rather than setSelected, so the button's listeners run and the Japan map
			// (mapN 0) is really loaded.
			g.rb1.doClick();
			// 132°25′0″ E, 34°27′0″ N; with it labX1 reads -3543.124 in the start test.
			select(g.cbLonD1, "132°", g.cbLonM1, "25′", g.cbLonS1, "0″", g.cbLatD1, "34°", g.cbLatM1, "27′", g.cbLatS1, "0″");
		});
	}

	// ---- helpers ----
	static <T> T on(Callable<T> c) throws Exception {					// runs c on the event thread
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeLater(f);
		// Blocks up to 20 s and rethrows c's exception wrapped in ExecutionException; calling this
		// from the event thread itself would wait on its own queue until the timeout.
		return f.get(20, SECONDS);
	}

	static void ui(Runnable r) throws Exception {
		on(() -> { r.run(); return null; });
	}

	static void awaitStart(GPS gps) throws Exception {					// first paint ran setInit, satellites move
		// Up to 100 polls 100 ms apart (about 10 s), each reading startFlag and ntime on the event
		// thread; the assert then fails if the start never happened.
		for (int i = 0; i < 100 && on(() -> gps.startFlag == 0 || gps.ntime == 0); i++) Thread.sleep(100);
		assertEquals(1, gps.startFlag);
	}

	static void select(Object... comboAndItem) {
		// Arguments alternate combo, item; a non-editable JComboBox leaves its selection unchanged
		// when the item is not in its list.
		for (int i = 0; i < comboAndItem.length; i += 2) ((JComboBox<?>) comboAndItem[i]).setSelectedItem(comboAndItem[i + 1]);
	}

	static void mouse(JComponent c, int id, int x, int y) {
		// dispatchEvent delivers the event to c's listeners synchronously on the calling thread,
		// which the tests make the event thread via ui.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void wheel(JComponent c, int x, int y, int rotation) {
		// Each unit of rotation is one notch; on the globe one notch moves α by 5, e.g. 135 → 140.
		c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	static void topBox(int box, int rotation) {						// wheel over one of the globe's six top boxes
		// x is the centre of column box: with w = 600 and box 2, 600*2/6 + 600/12 = 250; y = h/40
		// lies in the top row.
		wheel(g.p22, g.w * box / 6 + g.w / 12, g.h / 40, rotation);
	}

	// runs c on the event thread, closes the error dialog that it opens and returns its message
	static String dialog(Callable<?> c) throws Exception {
		FutureTask<?> f = new FutureTask<>(c);
		SwingUtilities.invokeLater(f);
		// A modal dialog keeps c's task from returning, so windows are scanned (up to about 10 s)
		// while c still runs.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog d && d.isShowing()) {
					// Assumes the dialog's first content component is the JOptionPane that carries
					// the message.
					JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
					// Disposing the dialog ends its modal loop, letting c finish before f.get,
					// which then rethrows any failure of c.
					SwingUtilities.invokeLater(d::dispose);
					f.get(20, SECONDS);
					return (String) pane.getMessage();
				}
			}
			Thread.sleep(100);
		}
		// fail is generic, so its result can be returned; it always throws.
		return fail("no dialog");
	}

	/**
	 * Tests use it on rec, where 2 marks the satellites used for the fix and 1 the others counted
	 * in nrec.
	 */
	static int count(int[] a, int value) {
		int n = 0;
		for (int x : a) if (x == value) n++;
		return n;
	}

	static String label(JLabel l) throws Exception {		// the label as the next paint sets it
		// A fixed 300 ms gives the pending repaint, which sets label texts, time to run before
		// reading.
		Thread.sleep(300);
		return on(l::getText);
	}

	// true when the θ/φ readout (blue text) stands at the foot of the panel
	static boolean footReadout(JComponent p) throws Exception {
		// Flushes drawing so the capture sees the latest frame.
		Toolkit.getDefaultToolkit().sync();
		Point o = on(p::getLocationOnScreen);
		// Right half of the panel's foot: from mid-width, 15 px above the bottom, w/2 - 5 wide and
		// 13 high, using the GPS's w and h as the panel size.
		BufferedImage im = new Robot().createScreenCapture(new Rectangle(o.x + g.w / 2, o.y + g.h - 15, g.w / 2 - 5, 13));
		for (int x = 0; x < im.getWidth(); x++) {
			for (int y = 0; y < im.getHeight(); y++) {
				int c = im.getRGB(x, y);
				// getRGB gives ARGB; 0xff2040e0 has blue 224 > 200, green 64 and red 32 < 100, so
				// it counts as blue.
				if ((c & 0xff) > 200 && (c >> 8 & 0xff) < 100 && (c >> 16 & 0xff) < 100) return true;
			}
		}
		return false;
	}

	static double rad(double deg) {
		return deg * Math.PI / 180;
	}

	// ---- one test a job ----
	@Test
	void applicationStartsAtHiroshimaOnTheJapanMapWithMovingSatellites() throws Exception {
		assertTrue(frame.getTitle().startsWith("iEarth GPS: GPS による位置検出") && frame.getTitle().endsWith("[Ver 1.2]"));
		assertEquals("-3543.124", label(g.labX1));
		assertEquals("3877.950", on(g.labY1::getText));
		assertEquals("3603.425", on(g.labZ1::getText));
		assertTrue(on(() -> g.mapN == 0 && g.img == g.imgJ));
		// A copy, since the satellite thread keeps writing qag[0].
		double[] sat = on(() -> g.qag[0].clone());
		Thread.sleep(400);
		assertFalse(on(() -> g.qag[0][0] == sat[0]), "satellites move");
		ui(() -> g.runFlag = 0);
		Thread.sleep(300);
		// Six minutes a step: ntime 25 means 150 minutes, i.e. hour 2, minu 30.
		assertEquals(g.ntime * 6, g.hour * 60 + g.minu, "h:m: 6 minutes a step");
	}

	// the satellite thread and the orbit drawing both set the orbit axes (setSatC): no satellite may leave its orbit plane
	@Test
	void satellitesStayInTheirOrbitPlanesWhileTheOrbitsArePainted() throws Exception {
		// An off-screen Graphics lets the test call paintP21Sat directly as often as it likes.
		Graphics paper = new BufferedImage(g.w, g.h, BufferedImage.TYPE_INT_RGB).getGraphics();
		// 5 is the lowest slp the wheel allows, so the thread steps as fast as it can and overlaps
		// the painting more.
		ui(() -> g.slp = 5);
		double off = on(() -> {
			double most = 0;
			// Two seconds inside one event-thread task, well under on's 20 s timeout.
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
				g.paintP21Sat(paper);
				for (int i = 0; i < g.NSAT; i++) {
					double u = rad(g.u[i]), v = rad(g.v[i]);		// orbit plane normal: (cos v cos u, cos v sin u, sin v)
					// The dot product of the unit plane normal with a position is its distance
					// from the plane through the Earth's centre, in km.
					most = Math.max(most, Math.abs(g.vipd(new double[] {Math.cos(v) * Math.cos(u), Math.cos(v) * Math.sin(u), Math.sin(v)}, g.qag[i])));
				}
			}
			return most;
		});
		assertEquals(0, off, 1e-6, "km off the orbit plane");
	}

	@Test
	void combosSetP1AndP2() throws Exception {
		ui(() -> select(g.cbLonD1, "139°", g.cbLonM1, "46′", g.cbLatD1, "35°", g.cbLatM1, "41′",
				g.cbLonD2, "-73°", g.cbLonM2, "58′", g.cbLatD2, "40°", g.cbLatM2, "47′"));
		double[] p1 = on(() -> g.calcPos(rad(139 + 46 / 60.0), rad(35 + 41 / 60.0)));
		double[] p2 = on(() -> g.calcPos(rad(-73 - 58 / 60.0), rad(40 + 47 / 60.0)));
		assertArrayEquals(p1, g.q1, 1e-9);
		assertArrayEquals(p2, g.q2, 1e-9);
		// ".000" keeps three decimals, as in 3877.950.
		assertEquals(new DecimalFormat(".000").format(p2[1]), label(g.labY2));
		assertArrayEquals(on(() -> g.convGtoS(p1)), on(() -> g.s1), "P1 marker on the globe");
	}

	@Test
	void cityListSetsPc() throws Exception {
		ui(() -> g.cbCity.setSelectedItem("Tokyo"));
		assertEquals("Tokyo", g.cityc);
		assertEquals(rad(139 + 46 / 60.0), g.tc, 1e-12);
		assertEquals(rad(35 + 41 / 60.0), g.fc, 1e-12);
		assertArrayEquals(on(() -> g.calcPos(g.tc, g.fc)), g.qc, 1e-9);
		assertTrue(g.sc[0] > 0, "black marker shown");
		// labErrX shows Pc's X with six decimals.
		assertEquals(new DecimalFormat(".000000").format(g.qc[0]), label(g.labErrX));
	}

	@Test
	void mapShowsThetaPhiUnderTheMouseAndAPressSetsPc() throws Exception {
		// With the run stopped, no repaint overwrites the readout before the capture.
		ui(() -> g.runFlag = 0);										// no repaint over the readout
		Thread.sleep(300);
		ui(() -> mouse(g.p21, MouseEvent.MOUSE_MOVED, g.w / 2, g.h / 2));
		assertTrue(footReadout(g.p21));
		ui(() -> mouse(g.p21, MouseEvent.MOUSE_MOVED, 0, 0));
		assertFalse(footReadout(g.p21));
		// Map pixel of 141.35° E, 43.07° N on the current map; a press there must set Pc within
		// 0.1°.
		int[] sapporo = on(() -> g.convAtoS1(rad(141.35), rad(43.07)));
		ui(() -> mouse(g.p21, MouseEvent.MOUSE_PRESSED, sapporo[0], sapporo[1]));
		assertEquals(rad(141.35), g.tc, rad(0.1));
		assertEquals(rad(43.07), g.fc, rad(0.1));
		assertTrue(g.sc[0] > 0);
	}

	@Test
	void globeShowsThetaPhiSetsPcOnlyOnTheGlobeAndHasToolTips() throws Exception {
		ui(() -> g.runFlag = 0);
		Thread.sleep(300);
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_MOVED, g.w / 2, g.h / 2));
		assertTrue(footReadout(g.p22));
		// x = 5 lies outside the globe's disc, so Pc stays unset (sc[0] 0).
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_PRESSED, 5, g.h / 2));		// off the globe
		assertEquals(0, g.sc[0]);
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_PRESSED, g.w / 2, g.h / 2));	// its centre: the point facing the viewer
		assertArrayEquals(new int[] {g.w / 2, g.h / 2}, g.sc);
		// The centre pixel maps to r times the view direction ez.
		for (int k = 0; k < 3; k++) assertEquals(g.r * g.ez[k], g.qc[k], 1e-6);
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_MOVED, g.w / 12, g.h / 40));
		assertEquals("受信機の時計の誤差（μs）", on(g.p22::getToolTipText));
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_MOVED, g.w * 11 / 12, g.h * 3 / 40));
		assertEquals("受信機の時計の誤差　～　日：時間 までを初期状態に戻す", on(g.p22::getToolTipText));
	}

	@Test
	void setP1FromPc() throws Exception {
		ui(() -> { g.cbCity.setSelectedItem("Tokyo"); g.btnP1.doClick(); });
		assertEquals("139°46′0″35°41′0″", on(() -> "" + g.cbLonD1.getSelectedItem() + g.cbLonM1.getSelectedItem()
				+ g.cbLonS1.getSelectedItem() + g.cbLatD1.getSelectedItem() + g.cbLatM1.getSelectedItem() + g.cbLatS1.getSelectedItem()));
		assertEquals(rad(139 + 46 / 60.0), g.t1, 1e-12);
		assertEquals(0, g.sc[0], "Pc cleared");
		assertEquals("実際の地点（P1)：Tokyo", label(g.labP1));
	}

	@Test
	void detectionWithExactClockFindsP1AndRestarts() throws Exception {
		// Box 0 holds ⊿t; three notches down take it from 3 to 0, so detection runs with an exact
		// clock.
		ui(() -> { topBox(0, -3); g.btnCal.doClick(); });					// ⊿t 3 → 0
		assertEquals(0, g.etime);
		assertEquals(0, g.runFlag);
		assertEquals("リスタート", g.btnCal.getText());
		assertTrue(g.nrec >= 3);
		assertEquals(3, count(g.rec, 2), "3 satellites used");
		// Every other received satellite is marked 1.
		assertEquals(g.nrec - 3, count(g.rec, 1));
		assertTrue(g.errD < 0.1, "P2 on P1: " + g.errD);
		assertEquals(g.vlen(g.q1, g.q2), g.errD, 1e-9);
		assertEquals("132°", g.cbLonD2.getSelectedItem());
		assertEquals("座標誤差 : ⊿X", g.labErrXh.getText());
		assertEquals(1, g.calcFlag, "P1-P2 line drawn");
		// Any change to P1 clears calcFlag.
		ui(() -> select(g.cbLonS1, "1″"));
		assertEquals(0, g.calcFlag, "moving P1 removes the line");
		ui(() -> g.btnCal.doClick());
		assertEquals(1, g.runFlag);
		assertEquals("位置検出", g.btnCal.getText());
	}

	@Test
	void stepDetectionMovesOneStepAndPauses() throws Exception {
		ui(() -> { topBox(0, -3); g.btnCal.doClick(); });					// exact clock, pause
		Thread.sleep(300);
		int n0 = on(() -> { g.btnCalS.doClick(); return g.ntime; });
		assertEquals(1, g.calcFlag);
		assertEquals(3, count(g.rec, 2));
		assertEquals("リスタート", g.btnCalS.getText());
		Thread.sleep(600);
		// ntime wraps at 240 steps, 24 hours at 6 minutes a step.
		assertEquals((n0 + 1) % 240, g.ntime);
		Thread.sleep(300);
		assertEquals((n0 + 1) % 240, g.ntime, "paused after one step");
	}

	@Test
	void mapChoiceAndZoom() throws Exception {
		ui(() -> g.rb2.doClick());
		// pgw differs per map: 470 for Japan, 394 for the world, 690 for Chugoku.
		assertTrue(g.mapN == 1 && g.img == g.imgW && g.pgw == 394);
		ui(() -> g.rb3.doClick());
		assertTrue(g.mapN == 2 && g.img == g.imgC && g.pgw == 690);
		ui(() -> g.rb1.doClick());
		assertTrue(g.mapN == 0 && g.img == g.imgJ && g.pgw == 470);
		// Two notches add 10 % each: 100 → 120; five down would reach 70 but stop at 100.
		ui(() -> wheel(g.p21, g.w / 2, g.h / 2, 2));
		assertEquals(120, g.zm);
		ui(() -> wheel(g.p21, g.w / 2, g.h / 2, -5));
		assertEquals(100, g.zm, "never below 100 %");
	}

	@Test
	void mappingProjectsTheWorldMapOntoTheGlobeAndFollowsTheView() throws Exception {
		ui(() -> g.chk1.doClick());
		Image first = g.imgWm;
		assertNotNull(first);
		BufferedImage b = new BufferedImage(first.getWidth(null), first.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		b.getGraphics().drawImage(first, 0, 0, null);
		// Opaque white at the globe's centre and a fully transparent 0 at the corner.
		assertEquals(0xffffffff, b.getRGB(b.getWidth() / 2, b.getHeight() / 2), "the (white) map on the globe");
		assertEquals(0, b.getRGB(0, 0), "nothing outside it");
		ui(() -> wheel(g.p22, g.w / 2, g.h / 2, 1));
		assertEquals(140, g.alpha);
		assertNotSame(first, g.imgWm);
		assertEquals(0, g.mapN, "map choice kept");
		// Five notches give zm 150; zmx, zmy and w are read in the same task as the wheel.
		int[] centre = on(() -> { wheel(g.p21, g.w / 2, g.h / 2, 5); return new int[] {g.zmx, g.zmy, g.w}; });
		ui(() -> frame.setSize(frame.getWidth() + 100, frame.getHeight()));		// resize: mapping again
		// Polls up to about 5 s for the resize to change w.
		for (int i = 0; i < 50 && on(() -> g.w) == centre[2]; i++) Thread.sleep(100);
		int[] after = on(() -> new int[] {g.zmx, g.zmy, g.zm});
		// Width restored for the later tests.
		ui(() -> frame.setSize(frame.getWidth() - 100, frame.getHeight()));
		assertArrayEquals(new int[] {centre[0], centre[1], 150}, after, "zoom and its centre kept, as without mapping");
	}

	@Test
	void globeWheelSetsObservationAndResetRestoresIt() throws Exception {
		ui(() -> { topBox(0, 1); topBox(1, 1); topBox(2, 1); topBox(3, 1); topBox(4, 1); });
		// One notch each: ⊿t +1, mask +5, α +5, β +5, slp −10.
		assertArrayEquals(new int[] {4, 20, 140, 40, 90}, new int[] {g.etime, g.angMask, g.alpha, g.beta, g.slp});
		ui(() -> wheel(g.p22, g.w / 2, g.h / 2, -2));						// elsewhere: α
		assertEquals(130, g.alpha);
		// With chk2 checked the globe wheel moves β instead of α: 40 → 30.
		ui(() -> { g.chk2.doClick(); wheel(g.p22, g.w / 2, g.h / 2, -2); });	// 俯角(β)変更: β
		assertEquals(30, g.beta);
		ui(() -> topBox(5, 1));
		// ≤ 2 allows steps taken between the reset and the read.
		assertTrue(g.ntime <= 2, "h:m reset");
		ui(() -> mouse(g.p22, MouseEvent.MOUSE_PRESSED, g.w * 11 / 12, g.h * 3 / 40));
		assertArrayEquals(new int[] {3, 15, 135, 35, 100}, new int[] {g.etime, g.angMask, g.alpha, g.beta, g.slp});
		assertTrue(g.ntime <= 2, "time 0:0");
	}

	// ---- the rules and error paths the jobs rest on ----
	@Test
	void detectionErrors() throws Exception {
		// 90°0′ N, and mask 15 + 9 × 5 = 60°.
		ui(() -> { select(g.cbLatD1, "90°", g.cbLatM1, "0′"); topBox(1, 9); });	// P1 at the pole, mask 60
		assertEquals("受信可能な衛星が足りません", dialog(() -> { g.btnCal.doClick(); return null; }));
		assertEquals(0, count(g.rec, 2), "no red satellite");
		assertEquals(0.0, g.errD);
		// paused; P1 back at Hiroshima, three satellites 5° above its horizon and the rest below it:
		// a clock error of 10 μs puts both roots far off the surface
		ui(() -> select(g.cbLatD1, "34°", g.cbLatM1, "27′"));
		double[] up = on(() -> g.calcPos(g.t1, g.f1));
		g.vnrm(up);
		// east = z × up and north = up × east form a local horizon frame at P1.
		double[] east = g.vepd(new double[] {0, 0, 1}, up);
		g.vnrm(east);
		double[] north = g.vepd(up, east);
		String msg = dialog(() -> {
			// Mask 0 so the three satellites 5° up are received.
			g.etime = 10; g.angMask = 0;
			for (int i = 0; i < g.NSAT; i++) {
				// Azimuths 0°, 120°, 240°; the first three 5° above the horizon, the rest 30°
				// below, all 20000 km from P1.
				double a = rad(120 * i), e = rad(i < 3 ? 5 : -30);
				for (int k = 0; k < 3; k++) {
					g.qag[i][k] = g.q1[k] + 20000 * (Math.cos(e) * (Math.cos(a) * north[k] + Math.sin(a) * east[k]) + Math.sin(e) * up[k]);
				}
			}
			g.btnCalS.doClick();
			return null;
		});
		assertEquals("誤差過大", msg);
	}

	@Test
	void solveQ3FindsThePointOrReportsNoSolution() throws Exception {
		double[] p = {-3543.124, 3877.950, 3603.425};
		double[][] s = {{20000, 10000, 15000}, {-15000, 20000, 10000}, {-5000, 5000, 26000}};
		double[] d = new double[3];
		for (int i = 0; i < 3; i++) d[i] = g.vlen(s[i], p);
		// Distances from three satellites to the exact P1; one of the two roots must be P1.
		double[][] roots = on(() -> g.solveQ3(s[0][0], s[0][1], s[0][2], d[0], s[1][0], s[1][1], s[1][2], d[1], s[2][0], s[2][1], s[2][2], d[2]));
		assertTrue(Math.min(g.vlen(roots[0], p), g.vlen(roots[1], p)) < 1e-6);
		double[][][] none = new double[1][][];
		// 100 km from each satellite cannot meet, so the discriminant is negative.
		assertEquals("連立方程式が解けません（判別式<0）", dialog(() -> none[0] = g.solveQ3(s[0][0], s[0][1], s[0][2], 100,
				s[1][0], s[1][1], s[1][2], 100, s[2][0], s[2][1], s[2][2], 100)));
		assertTrue(Double.isNaN(none[0][0][0]));
	}

	@Test
	void convAngCarriesAndKeepsTheSignBelowOneDegree() {
		// 59.9999″ rounds up and carries: 10°59′59.9999″ → 11°0′0″.
		assertArrayEquals(new String[] {"11", "0", "0"}, g.convAng(rad(10 + 59 / 60.0 + 59.9999 / 3600)));
		// Below one degree the sign stays on the degrees field as "-0".
		assertArrayEquals(new String[] {"-0", "30", "0"}, g.convAng(rad(-0.5)));
	}

	@Test
	void minusZeroDegreesKeepsItsSign() throws Exception {
		ui(() -> select(g.cbLonD1, "-0°", g.cbLonM1, "30′", g.cbLatD1, "-0°", g.cbLatM1, "30′",
				g.cbLonD2, "-0°", g.cbLonM2, "30′", g.cbLatD2, "-0°", g.cbLatM2, "30′"));
		// "-0°" with 30′ yields -0.5° on every axis.
		assertArrayEquals(new double[] {rad(-0.5), rad(-0.5), rad(-0.5), rad(-0.5)}, new double[] {g.t1, g.f1, g.t2, g.f2}, 1e-12);
		assertTrue(g.q1[1] < 0 && g.q1[2] < 0);
	}

	@Test
	void mapPixelsAndAnglesConvertBothWaysOnEachMap() throws Exception {
		double[][] points = {{135, 35}, {-60, -20}, {132.5, 34.5}};				// Japan, world (Mercator), Chugoku
		JRadioButton[] maps = {g.rb1, g.rb2, g.rb3};
		for (int m = 0; m < 3; m++) {
			double[] pt = points[m];
			JRadioButton rb = maps[m];
			int[][] back = on(() -> {
				rb.doClick();
				int[] sc = g.convAtoS1(rad(pt[0]), rad(pt[1]));
				double[] qa = g.convS1toA(sc);
				return new int[][] {sc, g.convAtoS1(qa[0], qa[1])};
			});
			// Each test point lies inside the panel on its map.
			assertTrue(back[0][0] > 0 && back[0][0] < g.w && back[0][1] > 0 && back[0][1] < g.h, "on map " + m);
			// Pixel → angle → pixel returns within 1 px.
			assertEquals(back[0][0], back[1][0], 1, "map " + m);
			assertEquals(back[0][1], back[1][1], 1, "map " + m);
		}
	}

	@Test
	void wheelBoundsAndTheClockWrapAt24h() throws Exception {
		ui(() -> { topBox(0, 30); topBox(1, 30); topBox(3, 30); topBox(4, 30); });
		// Clamped at ⊿t 10, mask 60, β 90, slp 5.
		assertArrayEquals(new int[] {10, 60, 90, 5}, new int[] {g.etime, g.angMask, g.beta, g.slp});
		assertEquals(1, g.optiMode, "β = 90: best third satellite");
		ui(() -> { topBox(0, -30); topBox(1, -30); topBox(3, -40); });
		assertArrayEquals(new int[] {-10, 0, -90}, new int[] {g.etime, g.angMask, g.beta});
		int last = 0;
		boolean wrapped = false;
		// 20 ms polls; a drop in ntime is the 24 h wrap.
		for (int i = 0; i < 300 && !wrapped; i++) {						// spd at its top: 240 steps in about 2 s
			Thread.sleep(20);
			int n = on(() -> g.ntime);
			wrapped = n < last;
			last = n;
		}
		assertTrue(wrapped && last < 240);
		ui(() -> topBox(4, -30));
		// slp stops at 200.
		assertEquals(200, g.slp);
	}

	@Test
	void emptyCityAndSetP1WithoutPcChangeNothing() throws Exception {
		// Index 0 is the （都市名） placeholder, which leaves Pc as Tokyo.
		ui(() -> { g.cbCity.setSelectedItem("Tokyo"); g.cbCity.setSelectedIndex(0); });
		assertEquals(rad(139 + 46 / 60.0), g.tc, 1e-12, "（都市名） keeps Pc");
		// sc[0] = 0 means no Pc, so btnP1 leaves P1 at Hiroshima.
		ui(() -> { g.sc[0] = 0; g.btnP1.doClick(); });
		assertEquals("132°", g.cbLonD1.getSelectedItem());
		assertEquals(rad(132 + 25 / 60.0), g.t1, 1e-12);
	}
}
