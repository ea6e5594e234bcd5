/*
 * Simulates GPS position fixing. The true point P1 comes from combo boxes, a city list or mouse
 * clicks. A background thread moves 24 satellites on six tilted circular orbits, and detectPos
 * takes ranges to three satellites above an elevation mask, adds a clock bias and intersects three
 * spheres to get P2. The left panel draws a flat map and the right an orthographic globe seen from
 * angles alpha and beta. Handlers, painters and the thread share plain fields; run, detectPos and
 * the satellite painters synchronize on the applet because setSatC rewrites the shared basis ax,
 * ay, az. The first paint calls setInit, which sets the view, loads the maps and starts the
 * thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

//
// 地上位置からのGPS位置検出の様子を視覚化するプログラム
//
public class GPS extends JApplet implements Runnable {
	static String version = "[Ver 1.2]";
	/**
	 * main sets this to 0 before building the panel, so init offers the Chugoku map button and
	 * setInit loads images from files instead of URLs relative to the document base.
	 */
	static int appletMode = 1;					// 1:applet, 0:Application
	// -----------------------------------
	GPS pf = this;
	/**
	 * Created and started at the end of setInit; destroy interrupts it, which makes run return.
	 */
	Thread th;
	/**
	 * Stays 0 until the first paint runs setInit; while 0, getPos2 and the mouse handlers return
	 * at once, and the globe panel still takes its own size into w and h.
	 */
	int startFlag = 0;
	int calcFlag = 0;							// 0:検出前, 1:検出後
	/**
	 * The thread advances the satellites only while this is 1; detectPos flips it for the
	 * run/pause button and sets it to 1 for a single step.
	 */
	int runFlag = 1;							// 0:step run, 1:連続 run
	/**
	 * When 1, run clears runFlag after one advance, so each step click moves the constellation by
	 * exactly one 6-minute tick.
	 */
	int stepMode = 0;							// 0:連続 run, 1:step run
	/**
	 * Becomes 1 when the wheel drives beta to 90; from then on, a detection with more than three
	 * visible satellites may replace the third satellite with a better-placed one.
	 */
	int optiMode = 0;							// 0:単純求解、   1:最適求解
	// ---- GUI ----
	JPanel p1  = new JPanel();
	JPanel p11 = new JPanel();
	JLabel labP1 = new JLabel("実際の地点（P1)：", SwingConstants.CENTER);
	JLabel labP2 = new JLabel("検出地点（P2)：", SwingConstants.CENTER);
	JPanel p12 = new JPanel();
	JLabel labLon1 = new JLabel("経度（θ）", SwingConstants.CENTER);
	JLabel labLat1 = new JLabel("緯度（φ）", SwingConstants.CENTER);
	JLabel labLon2 = new JLabel("経度（θ）", SwingConstants.CENTER);
	JLabel labLat2 = new JLabel("緯度（φ）", SwingConstants.CENTER);
	JPanel p13  = new JPanel();
	JComboBox cbLonD1 = new JComboBox();
	JComboBox cbLonM1 = new JComboBox();
	JComboBox cbLonS1 = new JComboBox();
	JComboBox cbLatD1 = new JComboBox();
	JComboBox cbLatM1 = new JComboBox();
	JComboBox cbLatS1 = new JComboBox();
	JComboBox cbLonD2 = new JComboBox();
	JComboBox cbLonM2 = new JComboBox();
	JComboBox cbLonS2 = new JComboBox();
	JComboBox cbLatD2 = new JComboBox();
	JComboBox cbLatM2 = new JComboBox();
	JComboBox cbLatS2 = new JComboBox();
	JPanel p14  = new JPanel();
	JPanel p14s = new JPanel();

	JButton btnP1 = new JButton("地図上の点 Pc を P1 に設定");
	JButton btnCal = new JButton("位置検出");
	JButton btnCalS = new JButton("step位置検出(6分毎)");
	JPanel p15  = new JPanel();
	JRadioButton rb1 = new JRadioButton("日本地図", true);
	JRadioButton rb2 = new JRadioButton("世界地図");
	JRadioButton rb3 = new JRadioButton("中国地方地図");
	JComboBox cbCity = new JComboBox();
	JCheckBox chk1 = new JCheckBox("地図mapping");
	JCheckBox chk2 = new JCheckBox("俯角(β)変更");
	JPanel p2  = new JPanel();
	/**
	 * Created in init as an anonymous panel whose paint also tracks size changes.
	 */
	JPanel p21;										// 地図
	JPanel p22;										// graph
	JPanel p3  = new JPanel();
	JLabel labErrh = new JLabel("検出誤差（距離）", SwingConstants.CENTER);
	JLabel labErrTh = new JLabel("経度誤差⊿θ", SwingConstants.CENTER);
	JLabel labErrFh = new JLabel("緯度誤差⊿φ", SwingConstants.CENTER);
	JLabel labErrXh = new JLabel("Pc : 　Xc", SwingConstants.CENTER);
	JLabel labErrYh = new JLabel("Yc", SwingConstants.CENTER);
	JLabel labErrZh = new JLabel("Zc", SwingConstants.CENTER);
	JLabel labErr = new JLabel("", SwingConstants.CENTER);
	JLabel labErrT = new JLabel("", SwingConstants.CENTER);
	JLabel labErrF = new JLabel("", SwingConstants.CENTER);
	JLabel labErrX = new JLabel("", SwingConstants.CENTER);
	JLabel labErrY = new JLabel("", SwingConstants.CENTER);
	JLabel labErrZ = new JLabel("", SwingConstants.CENTER);
	JLabel labX1h = new JLabel("P1 :　 X1", SwingConstants.CENTER);
	JLabel labY1h = new JLabel("Y1", SwingConstants.CENTER);
	JLabel labZ1h = new JLabel("Z1", SwingConstants.CENTER);
	JLabel labX2h = new JLabel("P2 :　 X2", SwingConstants.CENTER);
	JLabel labY2h = new JLabel("Y2", SwingConstants.CENTER);
	JLabel labZ2h = new JLabel("Z2", SwingConstants.CENTER);
	JLabel labX1 = new JLabel("", SwingConstants.CENTER);
	JLabel labY1 = new JLabel("", SwingConstants.CENTER);
	JLabel labZ1 = new JLabel("", SwingConstants.CENTER);
	JLabel labX2 = new JLabel("", SwingConstants.CENTER);
	JLabel labY2 = new JLabel("", SwingConstants.CENTER);
	JLabel labZ2 = new JLabel("", SwingConstants.CENTER);

	// ---- 地図(初期値：日本地図) ----
	double r = 6370;							// 地球半径[km]
	double ra = 26561;							// GPS衛星の半径[km]
	int mapN = 0;						// 地図選択 (0:日本地図, 1:世界地図, 2:中国地方地図)
	int lon1 = 130;								// 経度（西端）
	int lon2 = 145;								// 経度（東端）
	int lat1 = 30;								// 緯度（南端）
	int lat2 = 45;								// 緯度（北端）
	/**
	 * Margin in degrees added around lon1..lon2 and lat1..lat2 when paintP21 decides whether a
	 * point lies on the current map.
	 */
	int ddeg = 2;								// 地図端点の経緯度からのずれ
	/**
	 * Shared by both panels and both projections; after startup only the map panel's paint
	 * refreshes them, and a change there triggers resizeP2.
	 */
	int w,h;				  // P1,P2ウィンドウの幅、高さ[pixel]
	/**
	 * Globe radius in pixels, set in paintP22 and mapping to a fifth of half the smaller side: a
	 * 390 by 440 panel gives 390/2/5 = 39.
	 */
	int rs;					  	// P2ウィンドウでの地球の半径[pixel]
	/**
	 * Size of the current map image; the corner pixels m1x..m4y are in image pixels and are scaled
	 * by w/pgw and h/pgh before use.
	 */
	int pgw,pgh;								// map画像のサイズ
	/**
	 * imgWm is the globe texture built by mapping; img is whichever of imgJ, imgC or imgW is
	 * currently shown.
	 */
	Image img = null, imgJ = null, imgC = null, imgW = null, imgWm=null;
	/**
	 * Zoom in percent; the wheel on the map adds 10 per notch and setSC1 keeps it at 100 or above.
	 */
	int zm = 100;								// 地図の拡大率[%]
	/**
	 * Panel pixel that stays fixed while zooming, computed from zmLon and zmLat whenever a map is
	 * selected.
	 */
	int zmx,zmy;								// 地図の中心点
	int zmLon = 133, zmLat = 34;				// 地図の中心点経度[°], 緯度[°]
	/**
	 * Image pixels of the map's lon/lat rectangle corners: m1 is (lon1, lat1) at lower left, m2
	 * lower right, m3 upper right, m4 upper left; on the Japan map the top edge (60..380) is
	 * narrower than the bottom (48..418), so convAtoS1 interpolates inside a trapezoid.
	 */
	int m1x=48,  m1y=459, m2x=418, m2y=459;		// 地図 左下、右下[x,y]  pixel
	int m3x=380, m3y=27,  m4x=60,  m4y=27;		// 地図 右上、左上[x,y]  pixel

	// ---- 計測対象点 ----
	String city1="", city2="", cityc="";
	/**
	 * Index 1 is the true point P1, 2 is the detected point P2, and c is the pending point Pc
	 * picked by mouse, city or detection.
	 */
	double t1, t2, tc;				  // 経度[rad]
	double f1, f2, fc;				  // 緯度[rad]
	/**
	 * Earth-centred coordinates in km as built by calcPos: x toward longitude 0 on the equator, y
	 * toward longitude 90, z toward the north pole.
	 */
	double[] q1 = new double[3];			// P1 代表点
	int[] s1 = new int[2];					// P1(xp,yp): P2ウィンドウ上の(x,y)[pixel]
	double[] q2 = new double[3];			// P2 代表点
	int[] s2 = new int[2];					// P2(xp,yp): P2ウィンドウ上の(x,y)[pixel]
	double[] qc = new double[3];		    // Pc 点G座標系 (Xc,Yc,Zc)[km]
	/**
	 * sc[0] greater than 0 is the test used everywhere for a pending Pc; setP zeroes sc after
	 * copying Pc into P1 or P2.
	 */
	int[] sc = new int[2];					// Pc(xp,yp): P2ウィンドウ上の(x,y)[pixel]
	double errD = 0;						// 位置検出の誤差(距離)[km]  |P1 - P2|のベクトルの長さ
	double[] errX = new double[3];			// 位置検出時の(X,Y,Z)座標方向の誤差[km]  q2 - q1
	String errT = "";						// 経度方向の誤差[°] (度分秒)
	String errF = "";						// 緯度方向の誤差[°] (度分秒)
	/**
	 * Chooses whether the third label row of the bottom panel shows Pc's coordinates or the X, Y,
	 * Z detection error; replaceLabErr keeps it in step with the header text.
	 */
	int swLabErr = 0;						// 0:Pc, 1:誤差
	// ---- 状態変数 (観測条件) ----
	int alpha = 135;						// CCDカメラ画面左右方向の設定角度[°]  (0° → +x軸)
	int beta = 35;							// CCDカメラ画面上下方向の設定角度(俯角)[°]
	// ---- 地物状態変数(単位ベクトル(x,y,z))) ----
	double[] ex = new double[3];			// CCD画面左右方向 単位ベクトル
	double[] ey = new double[3];			// CCD画面上下方向 単位ベクトル
	double[] ez = new double[3];			// CCDカメラの光軸 単位ベクトル
	/**
	 * Basis used only by convBtoG and convGtoB.
	 */
	double[] bx = new double[3];			// カメラ取付部座標系
	double[] by = new double[3];
	double[] bz = new double[3];
	// ---- GPS状態変数 (配置条件) ----
	int NSAT = 24;							// GPS衛星の数
	/**
	 * Scratch basis of one orbital plane; setSatC(i) must be called right before convAtoG for
	 * satellite i, because the thread and the painters keep rewriting it.
	 */
	double[] ax = new double[3];			// 軌道面座標系
	double[] ay = new double[3];
	double[] az = new double[3];
	/**
	 * qa holds positions in the orbital plane (z always 0), qag the same points in the earth
	 * frame; qa1 and qa2 are their projections on the map and on the globe, refreshed by run or,
	 * while paused, by the painters.
	 */
	double[][] qa = new double[NSAT][3];	// A系での衛星位置点[km]
	double[][] qag = new double[NSAT][3];	// G系での衛星位置点[km]
	int[][] qa1 = new int[NSAT][2];			// 衛星のP1地図上での位置[pixel]
	int[][] qa2 = new int[NSAT][2];			// 衛星のP2上での位置[pixel]
	/**
	 * Set in setInit: u is the plane's rotation about the polar axis, v the elevation of its
	 * normal, ea the starting phase along the orbit.
	 */
	double[] u  = new double[NSAT];			// 軌道面の回転角[°]
	double[] v  = new double[NSAT];			// 軌道面傾き角[°]
	double[] ea = new double[NSAT];			// 衛星のphase[°]
	int rsa = 5;							// 衛星を表示する球の半径[pixel]
	/**
	 * Satellites whose elevation seen from P1 is below this many degrees are not used; the wheel
	 * keeps it in 0..60.
	 */
	int angMask = 15;						// 衛星可視角度の閾値[°]
	/**
	 * Rewritten by each detectPos; the painters draw a blue ring for 1 and a red ring plus a line
	 * to P1 for 2.
	 */
	int[] rec = new int[NSAT];				// 0:非可視衛星、1:可視衛星、2:計算用衛星
	/**
	 * Filled in paintP22Sat's back pass and read in its front pass, so the back pass must run
	 * first.
	 */
	int[] bak = new int[NSAT];				// 0:前面衛星、1:背面衛星
	/**
	 * Indices of the three satellites fed to solveQ3, in the order they were found.
	 */
	int[] use = new int[3];					// 0:計算に使用する3衛星のindex
	int nrec = 0;							// 可視衛星数
	// ---- 時間データ ----
	int hour = 0;							// 時間
	int minu = 0;							// 分
	/**
	 * Milliseconds the thread waits between ticks, kept in 5..200 by the wheel; the key shows
	 * 1000/slp as the speed.
	 */
	int slp = 100;							// 1回の計算に要する時間の最小値100[msec]
	/**
	 * Each microsecond adds 0.3 km to every range in detectPos, so the default 3 adds about 0.9
	 * km.
	 */
	int etime = 3;							// 時計の誤差[μs] (1μs=300m)
	/**
	 * Counts 6-minute ticks and wraps at 240, one full day.
	 */
	int ntime = 0;							// 時間 (1単位=6分)
	/**
	 * One colour per orbital plane, indexed by i/4.
	 */
	Color[] cc = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.ORANGE, Color.BLACK};
	// ---- 都市名と緯度、経度 ----
	// 経度・緯度は左から 度、分
	String[][] cityData = {
		 {"（都市名）",    "",     "", "",   ""},
		 {"Anchorage",  "-150",    "1", "61",  "10"},
		 {"Bagdad",       "44",   "24", "33",  "20"},
		 {"Bangkok",     "100",   "30", "13",  "44"},
		 {"Beijing",     "116",   "23", "39",  "54"},
		 {"Berlin",       "13",   "18", "52",  "27"},
		 {"Bucharest",    "26",    "6", "44",  "25"},
		 {"Cairo",        "31",   "20", "29",  "52"},
		 {"Cape Town",    "18",   "29",  "-33",  "56"},
		 {"Copenhagen",   "12",   "33", "55",  "41"},
		 {"Djakarta",    "106",   "50",  "-6",  "11"},
		 {"Fukuoka",     "130",   "27", "33",  "35"},
		 {"Hiroshima",   "132",   "25", "34",  "27"},
		 {"Istanbul",     "28",   "50", "40",  "58"},
		 {"Lisbon",       "-9",    "8", "38",  "43"},
		 {"London",        "0",    "0", "51",  "29"},
		 {"Los Angeles", "-118",  "24", "33",  "56"},
		 {"Madrid",        "3",   "41", "40",  "25"},
		 {"Mexico City",  "-99",  "12", "19",  "24"},
		 {"Montreal",     "-73",  "45", "45",  "28"},
		 {"Moscow",        "37",  "40", "55",  "46"},
		 {"Nairobi",       "36",  "48",  "-1",  "16"},
		 {"New Delhi",     "77",  "12", "28",  "35"},
		 {"New York",     "-73",  "58", "40",  "47"},
		 {"Oslo",          "10",  "44", "59",  "56"},
		 {"Ottawa",       "-75",  "40", "45",  "19"},
		 {"Paris",          "2",  "29", "48",  "29"},
		 {"Rome",          "12",  "36", "41",  "48"},
		 {"San Francisco", "-122", "23", "37", "37"},
		 {"Santiago",     "-70",  "42",  "-33",  "27"},
		 {"Sao Paulo",    "-46",  "38", "-23",  "33"},
	     {"Sapporo",     "141",   "21", "43",   "4"},
	     {"Seattle",    "-122",   "28", "47",  "27"},
		 {"Seoul",       "126",   "58", "37",  "34"},
		 {"Shanghai",    "121",   "26", "31",  "12"},
		 {"Stockholm",    "18",    "4", "59",  "21"},
		 {"Sydney",      "151",   "12",  "-33",  "52"},
		 {"Tehran",       "51",   "25", "35",  "41"},
		 {"Tokyo",       "139",   "46", "35",  "41"},
		 {"Vancouver",  "-123",   "10", "49",  "11"},
		 {"Warsaw",      "21",     "2", "52",  "13"},
		 {"Washington",  "-77",    "2", "38",  "51"},
		 {"Wellington",  "174",   "46",  "-41", "17"},
		 {"Zurich",       "8",    "33", "47",  "23"}
		};

	/*-----------------------------------------------------------------------------------
	//																  main
	-----------------------------------------------------------------------------------*/
	public static void main(String args[]) {
		// Application start: the mode flag has to change before the constructor so that init and
		// setInit pick the file-based branches.
		appletMode = 0;							//  run as Application
		JFrame frame = new JFrame("iEarth GPS: GPS による位置検出　" + version);
		// Outside a browser nobody calls init, so the String constructor calls it directly.
		frame.getContentPane().add(new GPS("Win"));
		frame.setSize(780,650);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	// ---- コンストラクター -------------------------------------------------------------
	public GPS() {		// applet 用
	}
	/**
	 * The empty constructor serves the applet, where the browser calls init itself.
	 */
	public GPS(String os1) {		// application 用
		init();
	}
	/*-----------------------------------------------------------------------------------
	//																 init
	-----------------------------------------------------------------------------------*/
	public void init() {
		// Builds the whole GUI and wires the listeners; image loading, orbit setup and the thread
		// are left to setInit on the first paint.
		Container ct = getContentPane();
		ct.setLayout(new BorderLayout());
		Border ll = BorderFactory.createLineBorder(Color.GREEN, 1);
		Border ll2 = BorderFactory.createLineBorder(Color.ORANGE, 2);
		// --------------------------------------------------------------------------------
		p1.setLayout(new GridLayout(5,1));
		p11.setLayout(new GridLayout(1,2));					// P1, P2ラベル
		p11.add(labP1); setBF0(labP1);
		p11.add(labP2); setBF1(labP2);
		p1.add(p11);
		p12.setLayout(new GridLayout(1,4));					// 緯度・経度ラベル
		p12.add(labLon1); setBF0(labLon1);
		p12.add(labLat1); setBF0(labLat1);
		p12.add(labLon2); setBF1(labLon2);
		p12.add(labLat2); setBF1(labLat2);
		p1.add(p12);
		p13.setLayout(new GridLayout(1,12));				// 緯度、経度データ	GUI
		p13.add(cbLonD1); cbLonD1.setBorder(ll);
		p13.add(cbLonM1); cbLonM1.setBorder(ll);
		p13.add(cbLonS1); cbLonS1.setBorder(ll);
		p13.add(cbLatD1); cbLatD1.setBorder(ll);
		p13.add(cbLatM1); cbLatM1.setBorder(ll);
		p13.add(cbLatS1); cbLatS1.setBorder(ll);
		p13.add(cbLonD2); cbLonD2.setBorder(ll);
		p13.add(cbLonM2); cbLonM2.setBorder(ll);
		p13.add(cbLonS2); cbLonS2.setBorder(ll);
		p13.add(cbLatD2); cbLatD2.setBorder(ll);
		p13.add(cbLatM2); cbLatM2.setBorder(ll);
		p13.add(cbLatS2); cbLatS2.setBorder(ll);
		p1.add(p13);
		p14.setLayout(new GridLayout(1,2));					// P1設定, 位置検出, step位置検出 GUI
		p14.add(btnP1); btnP1.setForeground(Color.RED);
		p14s.setLayout(new GridLayout(1,2));
		p14s.add(btnCal); btnCal.setBackground(Color.GREEN);
		p14s.add(btnCalS); btnCalS.setBackground(Color.GREEN);
		p14.add(p14s);
		p1.add(p14);
		p15.setLayout(new GridLayout(1,6));					// 地図選択, 都市選択, mapping
		ButtonGroup bg = new ButtonGroup();
		p15.add(rb1); bg.add(rb1); rb1.setBackground(new Color(0xccffcc));
		p15.add(rb2); bg.add(rb2); rb2.setBackground(new Color(0xccffcc));
		// imgC is loaded only in setInit's application branch, so in applet mode the Chugoku
		// button is replaced by an empty cell.
		if (appletMode == 0) {
			p15.add(rb3); bg.add(rb3); rb3.setBackground(new Color(0xccffcc));		// 中国地方地図はapplicationの場合のみ選択可
		} else {
			p15.add(new JLabel());
		}
		p15.add(cbCity); cbCity.setBorder(ll);
		p15.add(chk1); chk1.setBackground(new Color(0xffcccc));
		p15.add(chk2); chk2.setBackground(new Color(0xffcccc));
		p1.add(p15);
		ct.add(p1,BorderLayout.NORTH);
		// --------------------------------------------------------------------------------
		p2.setLayout(new GridLayout(1,2));					// 地図、グラフ
		// Comparing with the previous size lets a resize reproject the globe points and rebuild
		// the texture before this panel draws.
		p21 = new JPanel() {								// P1ウィンドウ(地図)
			public void paint(Graphics g) {
				super.paint(g);
				int w0 = w, h0 = h;
				w = getWidth(); h = getHeight();
				if (w != w0 || h != h0) resizeP2();
				paintP21(g);
			}
		};
		p21.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { mouseP21(e, 1);
			}
		});
		p21.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) { mouseP21(e, 0);
			}
		});
		// Each notch changes the zoom by 10 percent; setSC1 then stops it from shrinking the map
		// below its full size.
		p21.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				zm += 10*e.getWheelRotation();
				setSC1();
				repaint();
			}
		});
		p21.setBorder(ll2);
		p2.add(p21);
		p22 = new JPanel() {								// P2ウィンドウ(球面表示)
			public void paint(Graphics g) {
				super.paint(g);
				// After startup only the map panel updates w and h; the two panels share one
				// GridLayout row, so the same size serves both.
				if (startFlag == 0) {
					w = getWidth(); h = getHeight();
				}
				paintP22(g);
			}  
		};
		p22.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { mouseP22(e, 1);
			}
		});
		p22.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) { mouseP22(e, 0);
			}
		});
		p22.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				mouseP22w(e);
			}
		});
		p22.setBorder(ll2);
		p2.add(p22);
		ct.add(p2,BorderLayout.CENTER);
		// --------------------------------------------------------------------------------
		p3.setLayout(new GridLayout(4,6));					// ラベル、数値
		p3.add(labErrh); setBF1(labErrh);
		p3.add(labErrTh); setBF1(labErrTh);
		p3.add(labErrFh); setBF1(labErrFh);
		p3.add(labErrXh); setBF2(labErrXh);
		p3.add(labErrYh); setBF2(labErrYh);
		p3.add(labErrZh); setBF2(labErrZh);
		p3.add(labErr); setBF2(labErr);
		p3.add(labErrT); setBF2(labErrT);
		p3.add(labErrF); setBF2(labErrF);
		p3.add(labErrX); setBF2(labErrX);
		p3.add(labErrY); setBF2(labErrY);
		p3.add(labErrZ); setBF2(labErrZ);
		p3.add(labX1h); setBF0(labX1h);
		p3.add(labY1h); setBF0(labY1h);
		p3.add(labZ1h); setBF0(labZ1h);
		p3.add(labX2h); setBF1(labX2h);
		p3.add(labY2h); setBF1(labY2h);
		p3.add(labZ2h); setBF1(labZ2h);
		p3.add(labX1); setBF2(labX1);
		p3.add(labY1); setBF2(labY1);
		p3.add(labZ1); setBF2(labZ1);
		p3.add(labX2); setBF2(labX2);
		p3.add(labY2); setBF2(labY2);
		p3.add(labZ2); setBF2(labZ2);
		ct.add(p3,BorderLayout.SOUTH);
		// ---- Listener ----
		ActionListener L1 = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object button = e.getSource();
				if (button == btnP1) {							// 地図上の点 Pc を P1 に設定
					setP(1);
				} else if (button == btnCal) {					// 位置検出  (全行程)
					// stepMode 0 makes detectPos act as run/pause; stepMode 1 makes it detect and
					// let the thread take exactly one step.
					stepMode = 0;
					detectPos();
				} else if (button == btnCalS) {					// step位置検出(6分毎)
					stepMode = 1;
					detectPos();
				} else if (button == rb1) {						// 日本地図
					mapN = 0;
					mapJapan();
				} else if (button == rb2) {						// 世界地図
					mapN = 1;
					mapWorld();
				} else if (button == rb3) {						// 中国地方map
					mapN = 2;
					mapChugoku();
				} else if (button == chk1) {					// Mapping
					mapping();
				}
				repaint();
			}
		};
		btnP1.addActionListener(L1);
		btnCal.addActionListener(L1);
		btnCalS.addActionListener(L1);
		rb1.addActionListener(L1);
		rb2.addActionListener(L1);
		rb3.addActionListener(L1);
		chk1.addActionListener(L1);
		// Item events also fire on programmatic selections from setLL and setInit, so any combo
		// change re-reads all twelve boxes through getPos2, while the city box sets Pc instead.
		ItemListener L2 = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getSource() == cbCity) {
					setPc();
				} else {
					getPos2();
				}
				repaint();
			}
		};
		cbLonD1.addItemListener(L2);
		cbLonM1.addItemListener(L2);
		cbLonS1.addItemListener(L2);
		cbLatD1.addItemListener(L2);
		cbLatM1.addItemListener(L2);
		cbLatS1.addItemListener(L2);
		cbLonD2.addItemListener(L2);
		cbLonM2.addItemListener(L2);
		cbLonS2.addItemListener(L2);
		cbLatD2.addItemListener(L2);
		cbLatM2.addItemListener(L2);
		cbLatS2.addItemListener(L2);
		cbCity.addItemListener(L2);
		// ---- その他 ----
		setComboBoxItem();
		setToolTip();
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//			calcAng		Gベクトルからthetaとphiの大きさ[rad]を求める
	//														GベクトルVG → (θ,φ)[rad]
	-----------------------------------------------------------------------------------*/
	public double[] calcAng(double[] VG) {
		// Returns {longitude, latitude} in radians; longitude from atan2 lies in -π..π. Near the
		// poles, where |z|/d exceeds 0.9, latitude comes from acos of the horizontal-length ratio
		// with the sign of z. Example: (0, 0, 6370) gives z/d = 1, so latitude = acos(0) = π/2. A
		// zero vector gives d = 0 and NaN.
		double[] QG = new double[2];
		double d = Math.sqrt(VG[0]*VG[0] + VG[1]*VG[1] + VG[2]*VG[2]);
		if (VG[2] / d < -0.9) {
			QG[1] = -Math.acos(Math.sqrt(d*d - VG[2]*VG[2]) / d);		// 極付近では asin の精度が低いため acos を使う
		} else if (VG[2] / d >  0.9) {
			QG[1] =  Math.acos(Math.sqrt(d*d - VG[2]*VG[2]) / d);		// 極付近では asin の精度が低いため acos を使う
		} else {
			QG[1] = Math.asin(VG[2] / d);
		}
		QG[0] = Math.atan2(VG[1], VG[0]);
		return QG;
	}
	/*-----------------------------------------------------------------------------------
	//			calcPos		経度・緯度から位置ベクトルを求める
	//															(θ,φ)[rad]
	//																→ 位置ベクトルVG
	-----------------------------------------------------------------------------------*/
	public double[] calcPos(double qt, double qf) {
		// Point on the sphere of radius r: longitude 0 and latitude 0 give (r, 0, 0), longitude
		// 90° gives (0, r, 0).
		double[] QG = new double[3];						// 位置ベクトル(P1,P2)
		QG[0] = r * Math.cos(qt) * Math.cos(qf);
		QG[1] = r * Math.sin(qt) * Math.cos(qf);
		QG[2] = r * Math.sin(qf);
		return QG;
	}
	/*-----------------------------------------------------------------------------------
	//			convAtoG	A座標系の位置ベクトルをG座標系に変換する
	//															(Xa,Ya,Za)  3次元位置ベクトル
	//																→  (Xg,Yg,Zg)[km]、以下同文
	-----------------------------------------------------------------------------------*/
	public double[] convAtoG(double[] QA) {
		// Uses ax, ay, az as the columns of the rotation, so the caller must run setSatC for the
		// satellite first.
		double[] QG = new double[3];
		QG[0] = ax[0] * QA[0] + ay[0] * QA[1] + az[0] * QA[2];
		QG[1] = ax[1] * QA[0] + ay[1] * QA[1] + az[1] * QA[2];
		QG[2] = ax[2] * QA[0] + ay[2] * QA[1] + az[2] * QA[2];
		return QG;
	}
	/*-----------------------------------------------------------------------------------
	//			convGtoA	G座標系の位置ベクトルをA座標系に変換する
	-----------------------------------------------------------------------------------*/
	public double[] convGtoA(double[] QG) {
		// Dot products with the basis invert convAtoG because setSatC builds ax, ay, az
		// orthonormal.
		double[] QA = new double[3];
		QA[0] = vipd(ax, QG);
		QA[1] = vipd(ay, QG);
		QA[2] = vipd(az, QG);
		return QA;
	}
	/*-----------------------------------------------------------------------------------
	//			convAng		角度（ラジアン）:dr を（文字列）度+分+秒に変更する
	-----------------------------------------------------------------------------------*/
	public String[] convAng(double dr) {
		// Works on |dr| and truncates degrees and minutes while rounding seconds. Example: 0.01
		// rad = 0.57296° gives 0°, 34.377′ → 34′, and 0.377×60 = 22.6″ → 23″.
		int[] dsm = new int[3];				// 度、分、秒 （左から）
		String[] sdsm = new String[3];
		double ddd;
		ddd = Math.abs(dr) * 180 / Math.PI;	// ddd: 度
		dsm[0] = (int)ddd;
		dsm[1] = (int)((ddd - dsm[0]) * 60);
		dsm[2] = (int)Math.round(((ddd - dsm[0]) * 60 - dsm[1]) * 60);
		// dsm[0] + dsm[1]/60 + dsm[2]/3600
		if (dsm[2] == 60) {
			dsm[1] += 1; dsm[2] = 0;
		}
		if (dsm[1] == 60) {
			dsm[0] += 1; dsm[1] = 0;
		}
		for (int i=0; i < 3; i++) {
			sdsm[i] = "" + dsm[i];
		}
		// The minus sign goes only on the degrees, and only when some part is nonzero; a negative
		// value under 1° becomes "-0", which matches the "-0°" combo entry.
		if (dsm[0]+dsm[1]+dsm[2] > 0 && dr < 0) {
			sdsm[0] = "-"+sdsm[0];
		}
		return sdsm;
	}
	/*-----------------------------------------------------------------------------------
	//			convAtoS1	経度theta[rad], 緯度phi[rad] を地図上の座標(xp,yp)[pixel]に変換
	-----------------------------------------------------------------------------------*/
	public int[] convAtoS1(double theta, double phi) {
		int[] SC = new int[2];
		// Scales the calibrated corners from image pixels to panel pixels, then zooms them about
		// (zmx, zmy) by zm percent in integer arithmetic.
		int m1xs = m1x * w / pgw, m1ys = m1y * h / pgh;
		int m2xs = m2x * w / pgw;
		int m3xs = m3x * w / pgw, m3ys = m3y * h / pgh;
		int m4xs = m4x * w / pgw;
		m1xs = zmx + (m1xs-zmx) * zm/100; m1ys = zmy + (m1ys-zmy) * zm/100;
		m2xs = zmx + (m2xs-zmx) * zm/100;
		m3xs = zmx + (m3xs-zmx) * zm/100; m3ys = zmy + (m3ys-zmy) * zm/100;
		m4xs = zmx + (m4xs-zmx) * zm/100;
		if (mapN != 1) {				// 世界以外の線形地図の場合
			// Regional maps are linear: dy is the latitude fraction, y runs from the bottom edge
			// to the top, and x interpolates between the left and right edges at that height.
			// Example on the Japan map at 100% with w = pgw: 37.5°N gives dy = 0.5, y = 459 −
			// 432×0.5 = 243, edges 54 and 399, and 137.5°E gives x = 226.
			double dy = (phi*180/Math.PI - lat1) / (lat2 - lat1);
			SC[1] = (int) (m1ys - (m1ys - m3ys) * dy);
			double x1 = m1xs + (m4xs - m1xs) * dy, x2 = m2xs + (m3xs - m2xs) * dy;
			SC[0] = (int) (x1 + (x2 - x1) * ((theta*180/Math.PI - lon1) / (lon2 - lon1)));
		} else {						// 世界地図の場合 (メルカトル図法) ： y = log(tan(phi/2+pi/4))
			// Mercator: y is scaled so latitude lat2 lands on the top edge and −lat2 on the
			// bottom, with the equator midway between them.
			double y2 = Math.log(Math.tan(Math.PI*lat2/180/2 + Math.PI/4));			// 地図の北限の緯度
			double y1 = Math.log(Math.tan(phi/2 + Math.PI/4));
			SC[1] = (int) ((m1ys+m3ys)/2 - (m1ys-m3ys)/2*y1/y2);
			// Longitudes west of the image's left edge, which is about −31° here, are shifted by a
			// full turn: −100° becomes 260°, which is inside −30..320.
			if (theta < (lon1 - (lon2-lon1)*m1x/(m2x-m1x))*Math.PI/180) {				// 地図左端より西の経度
				theta += 2*Math.PI;
			}
			SC[0] = (int) (m1xs + (m2xs - m1xs) * ((theta*180/Math.PI - lon1) / (lon2 - lon1)));
		}
		return SC;
	}
	/*-----------------------------------------------------------------------------------
	//			convS1toA	xp,yp位置から経度theta[rad], 緯度phi[rad] を計算する
	-----------------------------------------------------------------------------------*/
	public double[] convS1toA(int[] SC) {
		// Inverse of convAtoS1 with the same corner scaling and zoom; the result is {longitude,
		// latitude} in radians.
		double[] QA = new double[2];
		int m1xs = m1x * w / pgw, m1ys = m1y * h / pgh;
		int m2xs = m2x * w / pgw;
		int m3xs = m3x * w / pgw, m3ys = m3y * h / pgh;
		int m4xs = m4x * w / pgw;
		m1xs = zmx + (m1xs-zmx) * zm/100; m1ys = zmy + (m1ys-zmy) * zm/100;
		m2xs = zmx + (m2xs-zmx) * zm/100;
		m3xs = zmx + (m3xs-zmx) * zm/100; m3ys = zmy + (m3ys-zmy) * zm/100;
		m4xs = zmx + (m4xs-zmx) * zm/100;
		if (mapN != 1) {				// 世界以外の線形地図の場合
			// Undoes the trapezoid: the height fraction gives the latitude and the edges at that
			// height, then the horizontal fraction between those edges gives the longitude.
			QA[1] = (lat1 + (lat2-lat1) * (SC[1] - m1ys)*1.0 / (m3ys - m1ys)) * Math.PI / 180;
			double dy = (SC[1] - m1ys)*1.0 / (m3ys - m1ys);
			double x1 = m1xs + (m4xs - m1xs) * dy, x2 = m2xs + (m3xs - m2xs) * dy;
			double dx = (SC[0] - x1) / (x2 - x1);
			QA[0] = (lon1 + (lon2-lon1)*dx) * Math.PI/180;
		} else {						// 世界地図の場合 (メルカトル図法) ： y = log(tan(phi/2+pi/4))
			double y2 = Math.log(Math.tan(Math.PI*lat2/180/2 + Math.PI/4));						// 地図の北限の緯度
			// Inverse Mercator, 2·atan(exp(y)) − π/2, with y rebuilt from the pixel offset from
			// the map's midline.
			QA[1] = 2* Math.atan(Math.exp(2*(SC[1] - (m1ys+m3ys)/2) *y2 / (m3ys-m1ys))) - Math.PI/2;
			double dx = (SC[0] - m1xs)*1.0 / (m2xs - m1xs);
			QA[0] = lon1 + (lon2-lon1)*dx;
			// The world map runs to 320°, so longitudes past 180 are folded into −180..180 before
			// conversion to radians.
			if (QA[0] > 180) QA[0] -= 360;
			QA[0] *= Math.PI/180;
		}
		return QA;
	}
	/*-----------------------------------------------------------------------------------
	//		CCDカメラ取り扱い部の座標変換系 (m,n,p) ⇔ G座標系
	-----------------------------------------------------------------------------------*/
	public double[] convBtoG(double[] VB) {
		double[] VG = new double[3];
		VG[0] = bx[0] * VB[0] + by[0] * VB[1] + bz[0] * VB[2];
		VG[1] = bx[1] * VB[0] + by[1] * VB[1] + bz[1] * VB[2];
		VG[2] = bx[2] * VB[0] + by[2] * VB[1] + bz[2] * VB[2];
		return VG;
	}
	public double[] convGtoB(double[] VG) {
		double[] VB = new double[3];
		VB[0] = vipd(bx, VG);
		VB[1] = vipd(by, VG);
		VB[2] = vipd(bz, VG);
		return VB;
	}
	/*-----------------------------------------------------------------------------------
	//			convGtoS	G座標系の位置ベクトルをP2 画面上の座標に変換する
	//															(Xg,Yg,Zg)  3次元位置ベクトル
	//																→  (xp,yp)[pixel]
	-----------------------------------------------------------------------------------*/
	public int[] convGtoS(double[] QG) {
		// Orthographic projection: the components along ex and ey are scaled by rs/r around the
		// panel centre, and y is negated because screen y grows downward. Points behind the globe
		// project too; callers tell front from back with a dot product against ez. Example: r·ex
		// maps to (w/2 + rs, h/2).
		int[] qs = new int[2];
		qs[0] = w/2 + (int) (vipd(ex, QG) * rs / r);
		qs[1] = h/2 - (int) (vipd(ey, QG) * rs / r);
		return qs;
	}
	public int[] convGtoS(double qx, double qy, double qz) {
		double[] QG = new double[3];
		QG[0] = qx; QG[1] = qy; QG[2] = qz;
		return convGtoS(QG);
	}
	/*-----------------------------------------------------------------------------------
	//			convGtoS1	G座標系の位置ベクトルをP1 画面上の座標(xp,yp)[pixel]に変換
	-----------------------------------------------------------------------------------*/
	public int[] convGtoS1(double[] QG) {		// GベクトルVG → (θ,φ)[rad] → (xp,yp)[pixel]
		// Converts through longitude and latitude, so a satellite appears at the map point
		// directly beneath it.
		double[] QA = calcAng(QG);
		return convAtoS1(QA[0], QA[1]);
	}
	/**
	 * Scales a vector of length r0, the orbit radius, down to the earth's radius before taking its
	 * angles.
	 */
	public int[] convGtoS1(double[] QG, double r0) {		// 半径r0のGベクトルを地球半径に縮めてから変換
		double[] V0 = new double[3];
		for (int i=0; i < 3; i++) V0[i] = QG[i] * r / r0;
		double[] QA = calcAng(V0);
		return convAtoS1(QA[0], QA[1]);
	}
	/*-----------------------------------------------------------------------------------
	//								detectPos 		位置を検出する
	-----------------------------------------------------------------------------------*/
	public synchronized void detectPos() {
		// Runs on the event thread; being synchronized, it only proceeds while the animation
		// thread is waiting, so qag does not move mid-detection.
		double[] QG0 = new double[3];
		double[] e1 = new double[3], pp;
		double x;
		// The test below gives the sine of the satellite's elevation, since q1/r is the local
		// vertical and QG0 is the unit line of sight; for a 15° mask the threshold is 0.2588.
		double er = Math.sin(angMask * Math.PI / 180);
		double[][] QS = new double[2][3];

		nrec = 0;
		for (int i=0; i < NSAT; i++) rec[i] = 0;
		// In continuous mode each click flips run/pause; starting from runFlag = 1, the first
		// click pauses and detects, and the next resumes and returns without detecting.
		if (stepMode == 0) {
			runFlag = 1 - runFlag;				// run←→Pause
			btnCalS.setText("step位置検出(6分毎)");
			btnCalS.setBackground(Color.GREEN);
			if (runFlag == 1) {
				btnCal.setText("位置検出");
				btnCal.setBackground(Color.GREEN);
				return;
			} else {
				btnCal.setText("リスタート");
				btnCal.setBackground(Color.ORANGE);
			}
		} else {
			// Single step: let the thread advance once and detect at the current positions.
			runFlag = 1;
			btnCal.setText("リスタート");
			btnCal.setBackground(Color.ORANGE);
			btnCalS.setText("リスタート");
			btnCalS.setBackground(Color.ORANGE);
		}
		replaceLabErr(1);
		// Every satellite is classified again; the first three visible ones in index order become
		// the calculation set.
		for (int i=0; i < NSAT; i++) {		// 可視、不可視の判定
			for (int j=0; j < 3; j++) {
				QG0[j] = qag[i][j] - q1[j];
			}
			vnrm(QG0);
			x = vipd(q1, QG0) / r;
			if (x < er) {				// 不可視の場合 ( sin of angle )
				rec[i] = 0;
			} else {					// 可視の場合
				if (nrec < 3) {
					rec[i] = 2; use[nrec] = i;
				} else {
					rec[i] = 1;
				}
				nrec++;
			}
		}
		if (nrec >= 3) {					// ---- 可視 ----
			// pp is the normal of the plane holding the first two lines of sight; among later
			// visible satellites, the one whose unit line of sight has the largest |pp·s| lies
			// farthest out of that plane and takes the third slot. pp is not normalised, which
			// only scales every comparison alike.
			if (nrec > 3 && optiMode == 1) {
				for (int k=0; k < 3; k++) {
					QG0[k] = qag[use[0]][k] - q1[k];
					e1[k]  = qag[use[1]][k] - q1[k];
				}
				pp = vepd(QG0, e1);							// pp:除外軸バクトル
				double xmax = 0;
				int i2 = 2;
				for (int i=use[2]; i < NSAT; i++) {					// use[2]以降全ての衛星が対象
					if (rec[i] != 0) {
						for (int k=0; k < 3; k++) {
							QG0[k] = qag[i][k] - q1[k];
						}
						vnrm(QG0);
						x = Math.abs(vipd(pp, QG0));		// 除外軸バクトルと3番目衛星軸との内積
						if (x > xmax) {					// 最大値
							xmax = x; i2 = i;
						}
					}
				}
				System.out.println("use[2]: "+use[2]+"  -> "+i2);
				rec[use[2]] = 1; rec[i2] = 2; use[2] = i2;		// use[2]と最大値のi2の衛星を入れ替える
			}
			// Seeded from the clock, so repeated detections give slightly different results.
			Random rnd = new Random(); rnd.setSeed(new Date().getTime());
			// Each range is the true distance plus dr0 plus up to a tenth of dr0 more: with etime
			// = 3 every range grows by 0.9 to 0.99 km, and a negative etime shortens the ranges.
			double dr0 = 0.3 * etime;						// dr0:時刻合わせ誤差による上乗せ分[km]
			double r1 = vlen(qag[use[0]], q1) + dr0 + dr0*rnd.nextDouble()/10;
			double r2 = vlen(qag[use[1]], q1) + dr0 + dr0*rnd.nextDouble()/10;
			double r3 = vlen(qag[use[2]], q1) + dr0 + dr0*rnd.nextDouble()/10;
			QS = solveQ3(qag[use[0]][0], qag[use[0]][1], qag[use[0]][2], r1,
						 qag[use[1]][0], qag[use[1]][1], qag[use[1]][2], r2,
						 qag[use[2]][0], qag[use[2]][1], qag[use[2]][2], r3);
			// solveQ3 has already shown its message; P2 is left as it was.
			if (Double.isNaN(QS[0][0])) return;				// 連立方程式が解けない場合
			// Two roots are possible; the one within 10 km of the earth's radius is taken, the
			// second wins if both qualify, and if neither does a warning is shown and the first is
			// used.
			double x1 = vlen(QS[0]), x2 = vlen(QS[1]);
			int i2 = -1;
			if (Math.abs(x1 -r) < 10) i2 = 0;			// 10 km以内を0で返す
			if (Math.abs(x2 -r) < 10) i2 = 1;			// 10 km以内を1で返す
			if (i2 == -1) {
				errMessage(3); i2 = 0;
			}
			// The fix is put into Pc so that setP can move it into P2 and into the P2 combo boxes
			// like any other picked point.
			for (int k=0; k < 3; k++) qc[k] = QS[i2][k];
			double[] ang = calcAng(qc);
			tc = ang[0];
			fc = ang[1];
			sc = convGtoS(qc);
			setP(2);								// P2 に設定
			// Must follow setP: setLL changes the combos, whose item events run getPos2, which
			// clears calcFlag.
			calcFlag = 1;							// 検出後 (P1 と P2 を線で結ぶ)
			// q2 here is what setP and any getPos2 call it triggered left behind; when the P2
			// combos changed, getPos2 has rebuilt q2 on the sphere of radius r from the
			// whole-second angles.
			for (int k=0; k < 3; k++) errX[k] = q2[k] - q1[k];	// 位置検出時の(X,Y,Z)座標方向の誤差を求める
			errD = vlen(errX);
			// The angle differences are formatted in degrees, minutes and seconds through convAng,
			// so the sign shows only on the degrees.
			String[] wtl = convAng(t2 - t1);
			errT = wtl[0] + "°" + wtl[1] + "'" + wtl[2] + "\""; 
			String[] wfl = convAng(f2 - f1);
			errF = wfl[0] + "°" + wfl[1] + "'" + wfl[2] + "\""; 
		} else {							// 不可視の場合
			// With fewer than three visible satellites nothing is solved, so the red marks are
			// demoted to blue before the error dialog.
			for (int i=0; i < NSAT; i++) {				// 全赤→青
				if (rec[i] == 2) rec[i] = 1;
			}
			errMessage(1);
		}
	}
	/*-----------------------------------------------------------------------------------
	//								drawCLL 緯度・経度の表示
	-----------------------------------------------------------------------------------*/
	public void drawCLL(Graphics g, double[] qc0) {
		// Clears a strip at the bottom right with the map panel's background colour (used for both
		// panels), then writes longitude and latitude in degrees, minutes and seconds; a null
		// argument only clears.
		String[] ss = new String[3];
		g.setColor(p21.getBackground());
		g.fillRect(w/2, h-15, w/2-5, 13);
		if (qc0 == null) return;
		g.setColor(Color.BLUE);
		ss = convAng(qc0[0]);
		g.drawString("θ="+ss[0] +"°"+ss[1] +"'"+ss[2] +"\"", w/2, h-3);
		ss = convAng(qc0[1]);
		g.drawString("φ="+ss[0] +"°"+ss[1] +"'"+ss[2] +"\"", w*3/4, h-3);
	}
	/*-----------------------------------------------------------------------------------
	//			drawLat		緯度に沿って分点を（点の連続で）配置する
	-----------------------------------------------------------------------------------*/
	public void drawLat(Graphics g, int lat0, int lon0, int lon) {
		// Steps one degree of longitude at a time and draws a segment only when its newer end
		// faces the viewer, so the back side of the circle is left out. The loop variable hides
		// the field lon1.
		double[] QG = new double[3];
		int[] qs0 = new int[2], qs = new int[2];
		double phi = lat0 * Math.PI / 180;				// phi[rad]
		for (int lon1 = lon0; lon1 <= lon; lon1++) {		// lon1[°]
			QG = calcPos(lon1 * Math.PI/180, phi);
			qs = convGtoS(QG);
			if (lon1 > lon0 && vipd(QG, ez) > 0) {
				g.drawLine(qs0[0], qs0[1], qs[0], qs[1]);
			}
			qs0[0] = qs[0]; qs0[1] = qs[1];
		}
	}
	/*-----------------------------------------------------------------------------------
	//			drawLon		経度に沿って分点を（点の連続で）配置する (地軸に沿った円状)
	-----------------------------------------------------------------------------------*/
	public void drawLon(Graphics g, int lon0, int lat0, int lat) {
		// Same scheme as drawLat along a meridian; the loop variable hides the field lat1.
		double[] QG = new double[3];
		int[] qs0 = new int[2], qs = new int[2];
		double theta = lon0 * Math.PI / 180;
		for (int lat1 = lat0; lat1 <= lat; lat1++) {
			QG = calcPos(theta, lat1 * Math.PI/180);
			qs = convGtoS(QG);
			if (lat1 > lat0 && vipd(QG, ez) > 0) {
				g.drawLine(qs0[0], qs0[1], qs[0], qs[1]);
			}
			qs0[0] = qs[0]; qs0[1] = qs[1];
		}
	}
	/*-----------------------------------------------------------------------------------
	//			errMessage	エラーメッセージを表示する
	-----------------------------------------------------------------------------------*/
	public void errMessage(int n) {
		// Also blanks the stored distance and angle errors, so the labels stop showing a previous
		// detection.
		String s="";
		Toolkit.getDefaultToolkit().beep();
		if (n == 1) s="受信可能な衛星が足りません";
		if (n == 2) s="連立方程式が解けません（判別式<0）";
		if (n == 3) s="誤差過大";
		if (n == 4) s="地図画像が読めません";
		JOptionPane.showMessageDialog(pf, s, "error", JOptionPane.ERROR_MESSAGE);
		errD = 0;
		errF = "";
		errT = "";
	}
	/*-----------------------------------------------------------------------------------
	//								getPos2 		comboBoxから位置 P1, P2 を設定する
	-----------------------------------------------------------------------------------*/
	public void getPos2() {
		// Each combo item ends with a single unit character (°, ′, ″), which is cut off before
		// parsing.
		if (startFlag == 0) return;
		String qd1, qm1, qs1, qd2, qm2, qs2;
		int qi1, qi2, qi3, qi4, qi5, qi6,
			qj1, qj2, qj3, qj4, qj5, qj6;
		qd1 = (String) cbLonD1.getSelectedItem();
		qm1 = (String) cbLonM1.getSelectedItem();
		qs1 = (String) cbLonS1.getSelectedItem();
		qd2 = (String) cbLatD1.getSelectedItem();
		qm2 = (String) cbLatM1.getSelectedItem();
		qs2 = (String) cbLatS1.getSelectedItem();
		qi1 = Integer.parseInt(qd1.substring(0, qd1.length()-1));
		qi2 = Integer.parseInt(qm1.substring(0, qm1.length()-1));
		qi3 = Integer.parseInt(qs1.substring(0, qs1.length()-1));
		qi4 = Integer.parseInt(qd2.substring(0, qd2.length()-1));
		qi5 = Integer.parseInt(qm2.substring(0, qm2.length()-1));
		qi6 = Integer.parseInt(qs2.substring(0, qs2.length()-1));
		qd1 = (String) cbLonD2.getSelectedItem();
		qm1 = (String) cbLonM2.getSelectedItem();
		qs1 = (String) cbLonS2.getSelectedItem();
		qd2 = (String) cbLatD2.getSelectedItem();
		qm2 = (String) cbLatM2.getSelectedItem();
		qs2 = (String) cbLatS2.getSelectedItem();
		qj1 = Integer.parseInt(qd1.substring(0, qd1.length()-1));
		qj2 = Integer.parseInt(qm1.substring(0, qm1.length()-1));
		qj3 = Integer.parseInt(qs1.substring(0, qs1.length()-1));
		qj4 = Integer.parseInt(qd2.substring(0, qd2.length()-1));
		qj5 = Integer.parseInt(qm2.substring(0, qm2.length()-1));
		qj6 = Integer.parseInt(qs2.substring(0, qs2.length()-1));
		// The sign comes from the text, not the number, so "-0°" counts as negative; minutes and
		// seconds are then subtracted. Example: "-132°", "25′", "0″" gives −132.4167°.
		if (!cbLonD1.getSelectedItem().toString().startsWith("-")) {		// "-0°" も負とする
			t1 = (qi1 + qi2/60.0 + qi3/3600.0) * Math.PI / 180;
		} else {
			t1 = (qi1 - qi2/60.0 - qi3/3600.0) * Math.PI / 180;
		}
		if (!cbLatD1.getSelectedItem().toString().startsWith("-")) {
			f1 = (qi4 + qi5/60.0 + qi6/3600.0) * Math.PI / 180;
		} else {
			f1 = (qi4 - qi5/60.0 - qi6/3600.0) * Math.PI / 180;
		}
		if (!cbLonD2.getSelectedItem().toString().startsWith("-")) {
			t2 = (qj1 + qj2/60.0 + qj3/3600.0) * Math.PI / 180;
		} else {
			t2 = (qj1 - qj2/60.0 - qj3/3600.0) * Math.PI / 180;
		}
		if (!cbLatD2.getSelectedItem().toString().startsWith("-")) {
			f2 = (qj4 + qj5/60.0 + qj6/3600.0) * Math.PI / 180;
		} else {
			f2 = (qj4 - qj5/60.0 - qj6/3600.0) * Math.PI / 180;
		}
		// Both points are rebuilt on the sphere and reprojected onto the globe; a pending Pc is
		// reprojected as well.
		q1 = calcPos(t1, f1);
		s1 = convGtoS(q1);
		q2 = calcPos(t2, f2);
		s2 = convGtoS(q2);
		if (sc[0] > 0) {
			qc = calcPos(tc, fc);
			sc = convGtoS(qc);
		}
		// Any combo change invalidates the last detection, so the map stops joining P1 and P2.
		calcFlag = 0;
	}
	/*-----------------------------------------------------------------------------------
	//			mapChugoku		中国地方地図を設定する
	-----------------------------------------------------------------------------------*/
	public void mapChugoku() {
		// Switches image and calibration together. zm is set to 100 before convAtoS1, so the old
		// zmx and zmy cancel out of its zoom step and the new anchor depends only on the new
		// calibration.
		img = imgC;
		pgw = img.getWidth(pf);
		pgh = img.getHeight(pf);
		lon1 = 131; lon2 = 134; lat1 = 34; lat2 = 35;
		ddeg = 1;					// 地図端点の経緯度からのずれ
		zm = 100; zmLon = 133; zmLat = 34;
		m1x = 28; m1y = 410; m2x = 657; m2y = 410;		// 地図 左下、右下[x,y]  pixel
		m3x = 657; m3y = 150; m4x = 28; m4y = 150;		// 地図 右上、左上[x,y]  pixel
		int[] SC = convAtoS1(zmLon * Math.PI/180, zmLat * Math.PI/180);
		zmx = SC[0]; zmy = SC[1];
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//			mapJapan		日本地図を設定する
	-----------------------------------------------------------------------------------*/
	public void mapJapan() {
		// Same sequence as mapChugoku with the Japan calibration; pgw and pgh must be set before
		// convAtoS1 uses them.
		img = imgJ;
		pgw = img.getWidth(pf);
		pgh = img.getHeight(pf);
		lon1 = 130; lon2 = 145; lat1 = 30; lat2 = 45;
		ddeg = 2;					// 地図端点の経緯度からのずれ
		zm = 100; zmLon = 133; zmLat = 34;
		m1x = 48; m1y = 459; m2x = 418; m2y = 459;		// 地図 左下、右下[x,y]  pixel
		m3x = 380; m3y = 27; m4x = 60; m4y = 27;		// 地図 右上、左上[x,y]  pixel
		int[] SC = convAtoS1(zmLon * Math.PI/180, zmLat * Math.PI/180);
		zmx = SC[0]; zmy = SC[1];
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//			mapWorld		世界地図を設定する
	-----------------------------------------------------------------------------------*/
	public void mapWorld() {
		// Same sequence with the world calibration; lon1 = −30 and lon2 = 320 let the map run past
		// 180° without a seam.
		img = imgW;
		pgw = img.getWidth(pf);
		pgh = img.getHeight(pf);
		lon1 = -30; lon2 = 320; lat1 = -70; lat2 = 70;
		ddeg = 20;					// 地図端点の経緯度からのずれ
		zm = 100; zmLon = 135; zmLat = 35;
		m1x = 2; m1y = 260; m2x = 385; m2y = 260;		// 地図 左下、右下[x,y]  pixel
		m3x = 385; m3y = 42; m4x = 2; m4y = 42;			// 地図 右上、左上[x,y]  pixel
		int[] SC = convAtoS1(zmLon * Math.PI/180, zmLat * Math.PI/180);
		zmx = SC[0];  zmy = SC[1];
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//			mapping		世界地図を地球儀上にmappingする
	-----------------------------------------------------------------------------------*/
	public void mapping() {
		// Builds imgWm, a (2·rs+1)-pixel square texture of the front hemisphere, by mapping each
		// disc pixel back through the world map image. Does nothing unless the mapping box is
		// ticked.
		if (! chk1.isSelected()) return;
		int pwm = imgW.getWidth(pf), phm = imgW.getHeight(pf);
		int[] srcPixels;
		PixelGrabber pg = new PixelGrabber(imgW, 0, 0, pwm, phm, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException ie) {};
		srcPixels = (int[]) pg.getPixels();
		rs = Math.min(w, h) / 2 / 5;
		int ws = rs*2+1;
		int[] dstPixels = new int[ws*ws];
		double[] VG = new double[3];
		int[] SC;
		int ss1;
		// convAtoS1 has to use the world calibration at 100% zoom, so the current map and zoom are
		// saved here and restored at the end.
		int mapN0 = mapN, zm0 = zm, zmx0 = zmx, zmy0 = zmy;
		mapN = 1;												// 世界地図に設定する
		mapWorld();
		for (int j=h/2-rs; j <= h/2+rs; j++) {					// j: 地球儀の北限から南限までを対象にする
			// x1 is measured upward and x2 rightward from the globe centre; ss1 limits each row to
			// the disc.
			int x1 = h/2 - j;
			ss1 = (int) Math.sqrt(rs*rs - x1*x1);
			for (int i=w/2-ss1; i <= w/2+ss1; i++) {			// i: 地球儀の最西端から最東端までを対象にする
				int x2 = i - w/2;
				// Squared length of ex·x2 + ey·x1; since ex and ey are orthonormal it equals x2² +
				// x1².
				double x3 = (ex[0] * x2 + ey[0] * x1) * (ex[0] * x2 + ey[0] * x1)	// 画面上の点の
						  + (ex[1] * x2 + ey[1] * x1) * (ex[1] * x2 + ey[1] * x1)	// 中心からの距離の2乗
						  + (ex[2] * x2 + ey[2] * x1) * (ex[2] * x2 + ey[2] * x1);
				if (x3 < rs * rs) {
					// Depth toward the viewer that puts the point on the sphere of radius rs; the
					// combination is then scaled to km so calcAng can take its angles.
					int y3 = (int) Math.sqrt(rs*rs - x3);		
					VG[0] = (ex[0] * x2 + ey[0] * x1 + ez[0] * y3) * r / rs;
					VG[1] = (ex[1] * x2 + ey[1] * x1 + ez[1] * y3) * r / rs;
					VG[2] = (ex[2] * x2 + ey[2] * x1 + ez[2] * y3) * r / rs;
					double[] QA = calcAng(VG);
					SC = convAtoS1(QA[0], QA[1]);
					// The lookup is computed in panel pixels, so it is rescaled to the world
					// image's own size.
					SC[0] = SC[0] * pwm / w;
					SC[1] = SC[1] * phm / h;
					// ---- VG → (θ,φ) → 地図上の(xp,yp) → pwm*phm画像上の(xw,yw)[pixel] ----
					if (SC[1]*pwm + SC[0] >= 0 && SC[1]*pwm + SC[0] < pwm*phm) {
						dstPixels[(j-h/2+rs)*ws+(i-w/2+rs)] = srcPixels[SC[1]*pwm + SC[0]];
					}
				}
			}
		}
		imgWm = createImage(new MemoryImageSource(ws, ws, dstPixels, 0, ws));
		if (mapN0 == 0) mapJapan();
		if (mapN0 == 2) mapChugoku();
		mapN = mapN0; zm = zm0; zmx = zmx0; zmy = zmy0;
	}
	/*-----------------------------------------------------------------------------------
	//								mouseP21 		マウスイベントの処理
	-----------------------------------------------------------------------------------*/
	public void mouseP21(MouseEvent e, int sw) {
		// A press makes the clicked map point the pending Pc; a move only shows its coordinates,
		// and clears them near the border.
		if (startFlag == 0 || img == null) return;
		int[] SC = new int[2];
		SC[0] = e.getX(); SC[1] = e.getY();
		double[] QA = convS1toA(SC);
		if (sw == 0) {							// 位置表示
			Graphics g = p21.getGraphics();
			if (SC[0] > 1 && SC[0] < w-2 && SC[1] > 1 && SC[1] < h-2) {		// 緯度・経度の表示
				drawCLL(g, QA);
			} else {
				drawCLL(g, null);
			}
		} else {
			tc = QA[0]; fc = QA[1];
			// Pc from the map always lies on the sphere and carries no city name.
			qc = calcPos(tc, fc);
			sc = convGtoS(qc);
			cityc = "";
			replaceLabErr(0);
			repaint();
		}
	}
	/*-----------------------------------------------------------------------------------
	//								mouseP22 		マウスイベントの処理
	-----------------------------------------------------------------------------------*/
	public void mouseP22(MouseEvent e, int sw) {
		if (startFlag == 0) return;
		int x = e.getX(), y = e.getY();
		String tip = "";
		// The top strip, 1/20 of the height, is split into the six parameter boxes drawn by
		// paintP22Key; the box under the last one is the reset button.
		if (y < h/20) {
			int xx = x / (w/6);									// 0～5の位置を検出
			if (xx == 0) tip = "受信機の時計の誤差（μs）";
			if (xx == 1) tip = "仰角マスク(この角度より仰角の低い衛星は測位に使用しない）";
			if (xx == 2) tip = "視点角度（水平面内）";
			if (xx == 3) tip = "俯角";
			if (xx == 4) tip = "周回スピード（画面表示上のスピード）";
			if (xx == 5) tip = "日：時間";
		}
		if (x > w*5/6 && y > h/20 && y < h/10) {
			tip = "受信機の時計の誤差　～　日：時間 までを初期状態に戻す";
			// A press restores the default parameters and clock, then rebuilds the view basis, the
			// projected points and the texture, returning before the globe pick.
			if (sw == 1) {									// 初期状態に戻す
				etime = 3; angMask = 15; alpha=135; beta=35; slp=100;
				minu = 0; hour = 0; ntime = 0;
				setSC2();
				s1 = convGtoS(q1);
				s2 = convGtoS(q2);
				if (sc[0] > 0) sc = convGtoS(qc);
				mapping();
				repaint();
				return;
			}
		}
		p22.setToolTipText(tip);
		// ---- 地球上の位置表示 ----------------------------------------------------------
		int x1 = x - w/2;
		int y1 = h/2 - y;
		double xx = (ex[0] * x1 + ey[0] * y1) * (ex[0] * x1 + ey[0] * y1) +
					(ex[1] * x1 + ey[1] * y1) * (ex[1] * x1 + ey[1] * y1) +
					(ex[2] * x1 + ey[2] * y1) * (ex[2] * x1 + ey[2] * y1);
		if (xx < rs * rs) {
			int y2 = (int) Math.sqrt(rs * rs - xx);		
			double[] VG = new double[3];
			// ex,ey,ez⇔G座標系での変換
			VG[0] = (ex[0] * x1 + ey[0] * y1 + ez[0] * y2) * r / rs;
			VG[1] = (ex[1] * x1 + ey[1] * y1 + ez[1] * y2) * r / rs;
			VG[2] = (ex[2] * x1 + ey[2] * y1 + ez[2] * y2) * r / rs;
			// The integer depth is truncated, so the vector is rescaled to exactly r before taking
			// its angles.
			double r1 = Math.sqrt(VG[0] * VG[0] + VG[1] * VG[1] + VG[2] * VG[2]);
			VG[0] = VG[0] * r / r1;
			VG[1] = VG[1] * r / r1;
			VG[2] = VG[2] * r / r1;
			double[] QA = calcAng(VG);
			if (sw == 0) {
				drawCLL(p22.getGraphics(), QA);
			} else {
				tc = QA[0]; fc = QA[1];
				for (int i = 0; i < 3; i++) qc[i] = VG[i];
				// The clicked pixel is used as Pc's globe position directly instead of projecting
				// qc.
				sc[0] = x1 + w/2;
				sc[1] = h/2 - y1;
				cityc = "";
				replaceLabErr(0);
				repaint();
			}
		} else if (sw == 0) {
			drawCLL(p22.getGraphics(), null);
		}
	}
	/*-----------------------------------------------------------------------------------
	//								mouseP22w 		P2 wheel Eventの処理
	-----------------------------------------------------------------------------------*/
	public void mouseP22w(MouseWheelEvent e) {
		// Over the top strip the wheel edits the box under the cursor; elsewhere it turns the
		// view, changing beta when the check box is ticked and alpha otherwise. Each case clamps
		// its value: etime −10..10, angMask 0..60, beta −90..90, slp 5..200 moving opposite to the
		// rotation.
		if (startFlag == 0) return;
		int x = e.getX(), y = e.getY();
		int xx = 0;
		if (y < h/20) {
			xx = x / (w/6);										// 横位置0～5を検出
		} else if (chk2.isSelected()) {
			xx = 3;
		} else {
			xx = 2;
		}
		switch (xx) {
			case 0: etime += e.getWheelRotation(); if (etime > 10) etime = 10; if (etime < -10) etime = -10; break;
			case 1: angMask += 5 * e.getWheelRotation(); if (angMask > 60) angMask = 60; if (angMask < 0) angMask = 0; break;
			case 2: alpha += 5 * e.getWheelRotation(); if (alpha > 360) alpha -= 360; if (alpha < -360) alpha += 360; break;
			case 3: beta += 5 * e.getWheelRotation(); if (beta > 90) beta = 90; if (beta < -90) beta = -90;
					if (beta == 90) optiMode = 1; 	break;
			case 4: slp -= 10 * e.getWheelRotation(); if (slp > 200) slp = 200; if (slp < 5) slp = 5; break;
			case 5: minu = 0; hour = 0; ntime = 0;break;		// 時間をリセットする
			default: break;
		}
		// A new view angle changes the screen basis, so every projected point and the texture are
		// rebuilt; while paused, the thread does not refresh qa2, so it is redone here.
		if (xx == 2 || xx == 3){
			setSC2();
			s1 = convGtoS(q1);
			s2 = convGtoS(q2);
			if (sc[0] > 0) sc = convGtoS(qc);
			if (runFlag == 0) {				// Pause状態の時は衛星のP2上での位置を再び求める
				for (int i=0; i < NSAT; i++) {
					qa2[i] = convGtoS(qag[i]);
				}
			}
			mapping();
		}
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//								paint 		再表示イベントの処理
	-----------------------------------------------------------------------------------*/
	public void paint(Graphics g) {
		// The first call runs setInit, after the GUI exists and the panels have a size; later
		// calls copy the current state into the labels.
		super.paint(g);
		// A pattern with no integer digit drops a leading zero: 0.5 prints as ".500".
		DecimalFormat dfm = new DecimalFormat(".000");
		DecimalFormat dfm2 = new DecimalFormat(".000000");
		if (startFlag == 0) setInit();
		labP1.setText("実際の地点（P1)："+ city1);
		labP2.setText("検出地点（P2)："+ city2);
		labErr.setText(""+dfm2.format(errD));
		labErrT.setText(errT);
		labErrF.setText(errF);
		labX1.setText(""+dfm.format(q1[0]));
		labY1.setText(""+dfm.format(q1[1]));
		labZ1.setText(""+dfm.format(q1[2]));
		labX2.setText(""+dfm.format(q2[0]));
		labY2.setText(""+dfm.format(q2[1]));
		labZ2.setText(""+dfm.format(q2[2]));
		if (swLabErr == 0) {
			labErrX.setText(""+dfm2.format(qc[0]));
			labErrY.setText(""+dfm2.format(qc[1]));
			labErrZ.setText(""+dfm2.format(qc[2]));
		} else {
			labErrX.setText(""+dfm2.format(errX[0]));
			labErrY.setText(""+dfm2.format(errX[1]));
			labErrZ.setText(""+dfm2.format(errX[2]));
		}
	}
	/*-----------------------------------------------------------------------------------
	//			paintP21		P1 再表示イベントの処理
	-----------------------------------------------------------------------------------*/
	public void paintP21(Graphics g) {
		if (img == null) return;
		// Draws the map enlarged about (zmx, zmy): with zm = 200 and zmx = 100, the image starts
		// at x = −100 and is 2w wide, so panel pixel 100 stays in place.
		g.drawImage(img, zmx-zmx*zm/100, zmy-zmy*zm/100, w*zm/100, h*zm/100, this);
		g.setColor(Color.ORANGE);
		g.drawRect(0, 0, w-1, h-1);		// 地図範囲を囲むrect
		paintP21LL(g);					// 赤道と経線の描画
		double theta1, theta2, phi1, phi2;
		// The window in which points are drawn is the map range widened by ddeg; the world map
		// uses −2π as its western bound so no longitude is excluded.
		theta1 = (lon1 - ddeg) * Math.PI/180;				// 地図左端点の経度[rad]
		if (mapN == 1) theta1 = -2*Math.PI;
		theta2 = (lon2 + ddeg) * Math.PI/180;				// 地図右端点の経度[rad]
		phi1 = (lat1 - ddeg) * Math.PI/180;					// 地図下端点の緯度[rad]
		phi2 = (lat2 + ddeg) * Math.PI/180;					// 地図上端点の緯度[rad]
		int[] SC = new int[2];								// P1上での座標(xp,yp[pixel])
		// These stay at −1 when a point is off the map, which suppresses the line joining P1 and
		// P2.
		int[] SC1 = {-1,-1};
		int[] SC2 = {-1,-1};
		if (t1 > theta1 && t1 < theta2) {
			g.setColor(Color.RED);
			SC = convAtoS1(t1, f1);
			g.fillRect(SC[0]-2, SC[1]-2, 4, 4);
			SC1[0] = SC[0]; SC1[1] = SC[1];
		}
		if (t2 > theta1 && t2 < theta2) {
			g.setColor(Color.BLUE);
			SC = convAtoS1(t2, f2);
			g.fillRect(SC[0]-2, SC[1]-2, 4, 4);
			SC2[0] = SC[0]; SC2[1] = SC[1];
		}
		if (sc[0] > 0 && tc > theta1 && tc < theta2) {
			g.setColor(Color.BLACK);
			SC = convAtoS1(tc, fc);
			g.fillRect(SC[0]-2, SC[1]-2, 4, 4);
			drawCLL(g, new double[] {tc, fc});
		}
		if (mapN != 1 && calcFlag > 0) {
			if (SC1[0] > 0 && SC2[0] > 0) {
				g.setColor(Color.GRAY);
				g.drawLine(SC1[0], SC1[1], SC2[0], SC2[1]); // P1 と P2(検出位置)を線で結ぶ、世界地図以外
			}
		}
		paintP21Sat(g);		// 衛星軌道と衛星の描画
	}
	/*-----------------------------------------------------------------------------------
	//			paintP21LL		P1 再表示イベント処理 (赤道と経線)
	-----------------------------------------------------------------------------------*/
	public void paintP21LL(Graphics g) {
		// Equator and the 0, 90, 180 and −90 meridians through convAtoS1; on the regional maps
		// these may fall outside the panel.
		int[] SC = new int[2];								// P1上での座標(xp,yp[pixel])
		g.setColor(Color.RED);
		SC = convAtoS1(0,0);															// 経度0°, 緯度0°の位置
		g.drawLine(0, SC[1], w, SC[1]);													// 赤道
		g.drawLine(SC[0], 0, SC[0], h);													// 0度経線
		g.setColor(Color.MAGENTA);
		SC = convAtoS1(Math.PI/2, 0);
		g.drawLine(SC[0], 0, SC[0], h);													  // 90度経線
		SC = convAtoS1(Math.PI, 0);
		g.drawLine(SC[0], 0, SC[0], h);													  // 180度経線
		SC = convAtoS1(-Math.PI/2, 0);
		g.drawLine(SC[0], 0, SC[0], h);													  // -90度経線
	}
	/*-----------------------------------------------------------------------------------
	//			paintP21Sat		P1 再表示イベントの処理 (衛星軌道と衛星)
	-----------------------------------------------------------------------------------*/
	public synchronized void paintP21Sat(Graphics g) {
		double[] WVA = new double[3];
		double[] WVG;
		int[] SC = new int[2], SC0 = new int[2];
		g.setColor(Color.GRAY);
		// All four satellites of a plane share its u and v, so every fourth satellite stands for
		// one orbit, traced in 361 one-degree samples.
		for (int i=0; i < NSAT; i+=4) {			// 衛星軌道面を一衛星のみで代表する
			setSatC(i);
			for (int j = 0; j <= 360; j++) {
				double theta1 = j*Math.PI/180;
				WVA[0] = ra*Math.cos(theta1);
				WVA[1] = ra*Math.sin(theta1);
				WVG = convAtoG(WVA);
				SC = convGtoS1(WVG, ra);
				// Segments jumping more than half the panel cross the map's seam and are skipped.
				if (j > 0 && Math.abs(SC[0]-SC0[0]) < w/2 && Math.abs(SC[1]-SC0[1]) < h/2) {
					g.drawLine(SC0[0], SC0[1], SC[0], SC[1]);				// 軌道描画
				}
				SC0[0] = SC[0]; SC0[1] = SC[1];
			}
		}
		for (int i=0; i < NSAT; i++) {												// 衛星のpointを描画
			// While paused, the map may have changed since the thread last projected the
			// satellites, so they are projected again here.
			if (runFlag == 0) qa1[i] = convGtoS1(qag[i], ra);
			g.setColor(cc[i / 4]);
			g.fillOval(qa1[i][0]-rsa, qa1[i][1]-rsa, rsa*2, rsa*2);
			if (rec[i] > 0) {
				if (rec[i] == 1) g.setColor(Color.BLUE);
				else g.setColor(Color.RED);
				g.drawOval(qa1[i][0]-rsa-2, qa1[i][1]-rsa-2, rsa*2+4, rsa*2+4);
				if (rec[i] == 2) {
					int[] SC1 = convAtoS1(t1, f1);
					g.drawLine(qa1[i][0], qa1[i][1], SC1[0], SC1[1]);		// 計算に使用する衛星とP1を線で結ぶ
				}
			}
		}
	}
	/*-----------------------------------------------------------------------------------
	//		paintP22 P22 再表示イベントの処理 (地球儀, XYZ軸, 衛星)
	-----------------------------------------------------------------------------------*/
	public void paintP22(Graphics g) {
		int[] SC2;
		// Drawing order gives the occlusion: back satellites first (this pass also fills bak),
		// then the globe disc or texture over them, then the orbits with hidden parts removed,
		// axes, outline, grid, front satellites, points and the key.
		rs = Math.min(w, h) / 2 / 5;
		int r2 = rs *5/4;
		paintP22Sat(g, 1);												// 背面衛星の描画
		if (chk1.isSelected()) {
			g.drawImage(imgWm, w/2-rs, h/2-rs, rs*2, rs*2, this);
		} else {														// 地球儀の背景を塗りつぶす
			g.setColor(p22.getBackground());
			g.fillOval(w/2-rs, h/2-rs, rs*2, rs*2);
		}
		paintP22Sat(g, 2);												// 軌道面の描画
		g.setColor(Color.BLACK);
		// The G x and y axes are projected and stretched to r2, a quarter beyond the globe's
		// radius, in their on-screen direction.
		SC2 = convGtoS(r, 0, 0);
		double d = Math.sqrt((SC2[0]-w/2) * (SC2[0]-w/2) + (SC2[1]-h/2) * (SC2[1]-h/2));		// 画面上での軸の長さ
		int dx = (int) (r2 * (SC2[0]-w/2) / d);
		int dy = (int) (r2 * (SC2[1]-h/2) / d);
		g.drawLine(w/2, h/2, w/2+dx, h/2+dy);
		g.drawString("x", w/2+dx, h/2+dy);
		SC2 = convGtoS(0, r, 0);
		d = Math.sqrt((SC2[0]-w/2) * (SC2[0]-w/2) + (SC2[1]-h/2) * (SC2[1]-h/2));
		dx = (int) (r2 * (SC2[0]-w/2) / d);
		dy = (int) (r2 * (SC2[1]-h/2) / d);
		g.drawLine(w/2, h/2, w/2+dx, h/2+dy);
		g.drawString("y", w/2+dx, h/2+dy);
		// At beta ±90 the z axis points at the viewer, so only its label is drawn at the centre.
		if (Math.abs(beta) != 90) {
			g.drawLine(w/2, h/2, w/2, h/2-r2);
			g.drawString("z", w/2, h/2-r2);
		} else {
			g.drawString("z", w/2, h/2);
		}
		g.setColor(Color.BLUE);
		g.drawOval(w/2-rs, h/2-rs, rs*2, rs*2);
		paintP22LL(g);
		paintP22Sat(g, 0);
		paintP22P(g);
		paintP22Key(g);
	}
	/*-----------------------------------------------------------------------------------
	//			paintP22Key 		P22 再表示イベントの処理 (全体画面の説明等の文字)
	-----------------------------------------------------------------------------------*/
	public void paintP22Key(Graphics g) {
		// h1 is 1/40 of the height; the six boxes of height 2·h1 are the same h/20 strip that
		// mouseP22 and mouseP22w test, and the filled box beneath the last is the reset button.
		int h1 = h / 40;															// 画面の1/40の単位
		g.setColor(Color.RED);														// 赤道、子午線の赤文字
		g.drawLine(5, h-2*h1+h1/2, 15, h-2*h1+h1/2);
		g.drawString(": 赤道 & 0°子午線", 20, h-1*h1);
		g.setColor(Color.MAGENTA);
		g.drawLine(5, h-4*h1+h1/2, 15, h-4*h1+h1/2);
		g.drawString(": 90° & 180°子午線", 20, h-3*h1);
		g.setColor(Color.BLUE);
		g.drawOval(3, 2*h1+h1/2-2, 14,14);
		g.fillOval(5, 2*h1+h1/2, 10, 10);
		g.drawString(": 受信可能衛星("+nrec+")", 20, 4*h1-h1/2);
		g.setColor(Color.RED);
		g.drawOval(3, 4*h1+h1/2-2, 14,14);
		g.fillOval(5, 4*h1+h1/2, 10, 10);
		g.drawString(": 計算使用衛星", 20, 6*h1-h1/2);
		g.setColor(Color.ORANGE);
		for (int i=0; i < 6; i++) {
			g.drawRect(w*i/6, 0, w/6, 2*h1);
		}
		g.fillRect(w*5/6, 2*h1, w/6, 2*h1);
		g.setColor(Color.BLUE);
		g.drawString("⊿t = "+etime, w*0/6+3, 2*h1-h1/2);		// 時間delta
		g.drawString("仰角 = "+angMask, w*1/6+3, 2*h1-h1/2);	// 仰角mask
		g.drawString("α = "+alpha+"°", w*2/6+3, 2*h1-h1/2);	// α 角度
		g.drawString("β = "+beta+"°", w*3/6+3, 2*h1-h1/2);	// β 角度
		g.drawString("spd = "+1000/slp, w*4/6+3, 2*h1-h1/2);
		g.drawString("h:m="+hour+":"+minu, w*5/6+3, 2*h1-h1/2);		// 日:時間
		g.drawString("reset", w*5/6+10, 4*h1-h1/2);						// 初期状態に戻すボタン
	}
	/*-----------------------------------------------------------------------------------
	//			paintP22LL		P22 再表示イベントの処理 (経緯線)
	-----------------------------------------------------------------------------------*/
	public void paintP22LL(Graphics g) {
		// A global grid every 15°: latitudes −75..75 and meridians 0..345, with the equator and
		// prime meridian red and other multiples of 90° magenta.
		for (int i=-75; i < 90; i+=15) {							// 緯度線描画
			g.setColor(Color.GREEN);
			if (i == 0) g.setColor(Color.RED);
			drawLat(g, i, 0, 360);
		}
		for (int i=0; i < 360; i+=15) {							// 経度線描画
			g.setColor(Color.GREEN);
			if ((i % 90) == 0) g.setColor(Color.MAGENTA);
			if (i == 0) g.setColor(Color.RED);
			drawLon(g, i, -90, 90);
		}
		// Regional maps also get a 5° grid over their own bounds so the map area stands out on the
		// globe.
		if (mapN != 1) {								// 世界以外
			for (int i=lat1; i <= lat2; i+=5) {					// 緯度線描画
				g.setColor(Color.GREEN);
				if (i == 0) g.setColor(Color.RED);
				drawLat(g, i, lon1, lon2);
			}
			for (int i=lon1; i <= lon2; i+=5) {					// 経度線描画
				g.setColor(Color.GREEN);
				if (i == 0) g.setColor(Color.RED);
				drawLon(g, i, lat1, lat2);
			}
		}
	}
	/*-----------------------------------------------------------------------------------
	//			paintP22P		P22 再表示イベントの処理 (P1, P2, Pc)
	-----------------------------------------------------------------------------------*/
	public void paintP22P(Graphics g) {
		g.setColor(Color.RED);								// ウィンドウ右上の P1 表示
		g.fillRect(w*6/7, h*3/20-h/40+h/80, 4, 4);
		g.drawString(": P1", w*6/7+10, h*3/20);
		// A filled square marks a point facing the viewer and a small hollow one a point behind
		// the globe.
		if (vipd(q1, ez) > 0) {
			g.fillRect(s1[0]-2, s1[1]-2, 4, 4);
		} else {
			g.drawRect(s1[0]-1, s1[1]-1, 2, 2);
		}
		g.setColor(Color.BLUE);									// ウィンドウ右上の P2 表示
		g.fillRect(w*6/7, h*4/20-h/40+h/80, 4, 4);
		g.drawString(": P2", w*6/7+10, h*4/20);
		if (vipd(q2, ez) > 0) {
			g.fillRect(s2[0]-2, s2[1]-2, 4, 4);
		} else {
			g.drawRect(s2[0]-1, s2[1]-1, 2, 2);
		}
		g.setColor(Color.BLACK);								// ウィンドウ右上の Pc 表示
		g.fillRect(w*6/7, h*5/20-h/40+h/80, 4, 4);
		g.drawString(": Pc", w*6/7+10, h*5/20);
		if (sc[0] > 0) {
			if (vipd(qc, ez) > 0) {
				g.fillRect(sc[0]-2, sc[1]-2, 4, 4);
			} else {
				g.drawRect(sc[0]-1, sc[1]-1, 2, 2);
			}
			drawCLL(g, new double[] {tc, fc});
		}
	}
	/*-----------------------------------------------------------------------------------
	//			paintP22Sat		P22 再表示イベント(軌道面パターンと衛星)
	//							pass = 0:前面衛星、1:背面衛星、2:軌道面
	-----------------------------------------------------------------------------------*/
	public synchronized void paintP22Sat(Graphics g, int pass) {
		// pass 2 traces the orbits; pass 1 classifies every satellite into bak and draws the back
		// ones; pass 0 draws the front ones using the bak from pass 1.
		double[] WVA = new double[3], WVG;
		int x, y, pass0 = 0;
		int[] SC0 = new int[2], SC = new int[2];
		g.setColor(Color.GRAY);
		if (pass == 2) {
			for (int i=0; i < NSAT; i+=4) {			// 軌道面を一衛星のみで代表
				setSatC(i);
				for (int j = 0; j <= 360; j++) {
					double theta1 = j*Math.PI/180;
					WVA[0] = ra*Math.cos(theta1);
					WVA[1] = ra*Math.sin(theta1);
					WVG = convAtoG(WVA);
					SC = convGtoS(WVG);
					x = (SC[0]-w/2) * (SC[0]-w/2);
					y = (SC[1]-h/2) * (SC[1]-h/2);
					int pass1 = 0;
					// A sample is hidden when it lies beyond the globe's plane and projects inside
					// the disc; a segment is drawn only when both of its ends are visible.
					if (vipd(ez, WVG) < 0 && x+y < rs*rs) pass1 = 1;		// 地球の陰に隠れる部分
					if (j > 0 && (pass0+pass1) == 0) g.drawLine(SC0[0], SC0[1], SC[0], SC[1]);
					SC0[0] = SC[0]; SC0[1] = SC[1]; pass0 = pass1;
				}
			}
		} else {
			for (int i=0; i < NSAT; i++) {
				if (pass == 1) {
					bak[i] = 0;													// 衛星が前面となる場合
					if (vipd(ez, qag[i]) < 0) bak[i] = 1;					// 衛星が背面となる場合
				}
				if (bak[i] == pass) {
					g.setColor(cc[i / 4]);
					g.fillOval(qa2[i][0]-rsa, qa2[i][1]-rsa, rsa*2, rsa*2);
					if (rec[i] > 0) {											// 可視衛星の場合は枠を描く
						if (rec[i] == 1) g.setColor(Color.BLUE);
						else g.setColor(Color.RED);
						g.drawOval(qa2[i][0]-rsa-2, qa2[i][1]-rsa-2, rsa*2+4, rsa*2+4);
						if (rec[i] == 2) g.drawLine(qa2[i][0], qa2[i][1], s1[0], s1[1]);		// 計算に使用される衛星とP1を線で結ぶ
					}
				}
			}
		}
	}
	/*-----------------------------------------------------------------------------------
	//			replaceLabErr		P3 のラベルを切り替える (sw: 0:Pc、1:誤差)
	-----------------------------------------------------------------------------------*/
	public void replaceLabErr(int sw) {
		// Changes the headers and swLabErr together, so paint shows the values that match the
		// headers.
		if (sw == 0) {
			labErrXh.setText("Pc : 　Xc");
			labErrYh.setText("Yc");
			labErrZh.setText("Zc");
		} else {
			labErrXh.setText("座標誤差 : ⊿X");
			labErrYh.setText("⊿Y");
			labErrZh.setText("⊿Z");
		}
		swLabErr = sw;
	}
	/*-----------------------------------------------------------------------------------
	//          resizeP2        ウィンドウのサイズ変更時に表示位置を再計算する
	-----------------------------------------------------------------------------------*/
	public void resizeP2() {
		// Globe positions depend on w and h, so they are reprojected and the texture is rebuilt at
		// the new size.
		s1 = convGtoS(q1);
		s2 = convGtoS(q2);
		if (sc[0] > 0) sc = convGtoS(qc);
		mapping();
		repaint();
	}
	/*-----------------------------------------------------------------------------------
	//			run 		スレッド処理
	-----------------------------------------------------------------------------------*/
	public synchronized void run() {
		// Holds the monitor except inside wait, so each tick's updates to qa, qag and the shared
		// orbit basis cannot interleave with the other synchronized methods.
		System.out.println("+++ run() +++");
		ntime = 0;
		double theta1;
		while (true) {
			try { wait(slp); }catch(InterruptedException e) { return; }		// destroy で終わる。待つ間だけ描画・位置検出が衛星の位置を読める
			if (runFlag == 1) {
				for (int i=0; i < NSAT; i++) {						// 衛星の位置(qa, qag)を計算する
					// Each tick adds 3° of phase, so an orbit takes 120 ticks (12 simulated hours)
					// and the 240-tick day holds two revolutions.
					theta1 = (ea[i] + 3*ntime) * Math.PI / 180;
					qa[i][0] = ra * Math.cos(theta1);
					qa[i][1] = ra * Math.sin(theta1);
					qa[i][2] = 0;
					setSatC(i);
					qag[i] = convAtoG(qa[i]);						// A座標系の位置ベクトルをG座標系に変換する
					qa1[i] = convGtoS1(qag[i], ra);					// G座標系の位置ベクトルをP1 画面上の座標に変換
					qa2[i] = convGtoS(qag[i]);						// G座標系の位置ベクトルをP2 画面上の座標に変換
				}
				ntime++;
				if (ntime == 240) {
					ntime = 0;
				}
				// Ten ticks per hour: ntime = 37 gives 3:42.
				hour = ntime / 10;									// 1単位 = 6分
				minu = (ntime - hour * 10) * 6;
				repaint();
			}
			// In step mode the flag drops after one pass, so the thread idles until the next step
			// click sets it again.
			if (stepMode == 1) runFlag = 0;
		}
	}
	/*-----------------------------------------------------------------------------------
	//			destroy		applet 終了時にスレッドを止める
	-----------------------------------------------------------------------------------*/
	public void destroy() {
		if (th != null) th.interrupt();
	}
	/*-----------------------------------------------------------------------------------
	//			setBF		ラベルの色を設定する
	-----------------------------------------------------------------------------------*/
	public void setBF0(JLabel lb) {
		lb.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
		lb.setForeground(Color.RED);
	}
	public void setBF1(JLabel lb) {
		lb.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
		lb.setForeground(Color.BLUE);
	}
	public void setBF2(JLabel lb) {
		lb.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
	}
	/*-----------------------------------------------------------------------------------
	//			setComboBoxItem		ComboBoxに経度・緯度のitemと都市名を設定する
	-----------------------------------------------------------------------------------*/
	public void setComboBoxItem() {
		// Degree items run −180..−1, then "-0°", then 0..180; every item ends with one unit
		// character, which getPos2 relies on, and setLL builds strings in the same format so
		// setSelectedItem finds them.
		for (int i=-180; i <= -1; i++) 	{		// 経度(-180°～-0°, 0°～180°)
			cbLonD1.addItem(i+"°");
		}
		cbLonD1.addItem("-0°");
		for (int i=0; i <= 180; i++)	{
			cbLonD1.addItem(i+"°");
		}
		for (int i=0; i < 60; i++) {
			cbLonM1.addItem(i+"′");
		}
		for (int i=0; i < 60; i++) {
			cbLonS1.addItem(i+"″");
		}
		for (int i=-90; i <= -1; i++) 	{		// 緯度(-90°～-0°, 0°～90°)
			cbLatD1.addItem(i+"°");
		}
		cbLatD1.addItem("-0°");
		for (int i=0; i <= 90; i++)	{
			cbLatD1.addItem(i+"°");
		}
		for (int i=0; i < 60; i++) {
			cbLatM1.addItem(i+"′");
		}
		for (int i=0; i < 60; i++) {
			cbLatS1.addItem(i+"″");
		}
		for (int i=-180; i <= -1; i++) 	{		// 経度(-180°～-0°, 0°～180°)
			cbLonD2.addItem(i+"°");
		}
		cbLonD2.addItem("-0°");
		for (int i=0; i <= 180; i++)	{
			cbLonD2.addItem(i+"°");
		}
		for (int i=0; i < 60; i++) {
			cbLonM2.addItem(i+"′");
		}
		for (int i=0; i < 60; i++) {
			cbLonS2.addItem(i+"″");
		}
		for (int i=-90; i <= -1; i++) 	{		// 緯度(-90°～-0°, 0°～90°)
			cbLatD2.addItem(i+"°");
		}
		cbLatD2.addItem("-0°");
		for (int i=0; i <= 90; i++)	{
			cbLatD2.addItem(i+"°");
		}
		for (int i=0; i < 60; i++) {
			cbLatM2.addItem(i+"′");
		}
		for (int i=0; i < 60; i++) {
			cbLatS2.addItem(i+"″");
		}
		// 都市名のcbを設定する
		for (int i=0; i < cityData.length; i++) {
			cbCity.addItem(cityData[i][0]);
		}
	}
	/*-----------------------------------------------------------------------------------
	//			setInit		初期設定
	-----------------------------------------------------------------------------------*/
	public void setInit() {
		// The view basis must exist before getPos2 projects P1 and P2 onto the globe.
		setSC2();			// 視点設定
		// 初期P1（広島）
		cbLonD1.setSelectedItem("132°");	// 経度
		cbLonM1.setSelectedItem("25′");
		cbLonS1.setSelectedItem("0″");
		cbLatD1.setSelectedItem("34°");		// 緯度
		cbLatM1.setSelectedItem("27′");
		cbLatS1.setSelectedItem("0″");
		// 初期P2
		cbLonD2.setSelectedItem("0°");		// 経度
		cbLonM2.setSelectedItem("0′");
		cbLonS2.setSelectedItem("0″");
		cbLatD2.setSelectedItem("0°");		// 緯度
		cbLatM2.setSelectedItem("0′");
		cbLatS2.setSelectedItem("0″");
		// Raised only after the initial selections, so their item events are ignored and one
		// explicit getPos2 reads the final values.
		startFlag = 1;
		getPos2();
		// On a read failure the method returns after the dialog, leaving no map, no orbit
		// parameters and no thread.
		try {
			if (appletMode == 1) {
				imgW = ImageIO.read(new URL(getDocumentBase(), "img/map_world1.jpg"));		// 世界地図を初期化
				imgJ = ImageIO.read(new URL(getDocumentBase(), "img/map_japan1.gif"));		// 日本地図を初期化
			} else {
				imgW = ImageIO.read(new File("../../img/map_world1.jpg"));		// 世界地図を初期化
				imgJ = ImageIO.read(new File("../../img/map_japan1.gif"));		// 日本地図を初期化
				imgC = ImageIO.read(new File("../../img/map_chugoku1.jpg"));	// 中国地方地図を初期化
			}
			img = imgJ;
			pgw = img.getWidth(pf);
			pgh = img.getHeight(pf);
		} catch (IOException e) {
			e.printStackTrace();
			errMessage(4);		// 地図なしでは初期化を続けられない
			return;
		}
		// Needs imgW and the panel size, so it runs after loading.
		mapping();				// imgWmの初期化
		int[] SC = convAtoS1(zmLon * Math.PI/180, zmLat * Math.PI/180);
		zmx = SC[0];  zmy = SC[1];
		// Plane i/4 is turned by 0, 60, …, 300°, every normal rises 35°, and the phase staggers
		// satellites within and across planes: i = 5 gives u = 60 and phase 90, i = 6 gives phase
		// 2×90 + 15 = 195.
		for (int i=0; i < NSAT; i++) {
			u[i] = i/4 * 60;
			v[i] = 35.0;
			ea[i] = ((i%4) * 90 + i/6 * 15);
		}
		// Started last so the thread's first tick finds the orbit parameters in place.
		th = new Thread(pf);
		th.start();
	}
	/*-----------------------------------------------------------------------------------
	//			setLL		LLをcomboBox に設定する (有効数字は秒まで)
	//						sw=1 : P1、sw=2 : P2
	-----------------------------------------------------------------------------------*/
	public void setLL(int sw) {
		// Writes Pc's angles into the P1 or P2 boxes; each changed box fires an item event that
		// runs getPos2, so the point is rebuilt from the whole-second values.
		String[] SL1 = convAng(tc);
		String[] SL2 = convAng(fc);
		if (sw == 1) {
			cbLonD1.setSelectedItem(SL1[0]+"°");	// 経度
			cbLonM1.setSelectedItem(SL1[1]+"′");
			cbLonS1.setSelectedItem(SL1[2]+"″");
			cbLatD1.setSelectedItem(SL2[0]+"°");	// 緯度
			cbLatM1.setSelectedItem(SL2[1]+"′");
			cbLatS1.setSelectedItem(SL2[2]+"″");
		} else {
			cbLonD2.setSelectedItem(SL1[0]+"°");	// 経度
			cbLonM2.setSelectedItem(SL1[1]+"′");
			cbLonS2.setSelectedItem(SL1[2]+"″");
			cbLatD2.setSelectedItem(SL2[0]+"°");	// 緯度
			cbLatM2.setSelectedItem(SL2[1]+"′");
			cbLatS2.setSelectedItem(SL2[2]+"″");
		}
	}
	/*-----------------------------------------------------------------------------------
	//			setP		Pcの値をP1またはP2に設定する
	-----------------------------------------------------------------------------------*/
	public void setP(int sw) {
		// Without a pending Pc nothing happens. Pc is cleared only after setLL, because the
		// getPos2 calls it triggers still reproject qc while sc[0] is set.
		if (sc[0] == 0) return;
		if (sw == 1) {
			for (int i=0; i < 3; i++) q1[i] = qc[i];
			for (int i=0; i < 2; i++) s1[i] = sc[i];
			t1 = tc; f1 = fc;
			city1 = cityc;
			setLL(1);							// LLをcomboBox に設定する
		} else {
			for (int i=0; i < 3; i++) q2[i] = qc[i];
			for (int i=0; i < 2; i++) s2[i] = sc[i];
			t2 = tc; f2 = fc;
			city2 = cityc;
			setLL(2);							// LLをcomboBox に設定する
		}
		for (int i=0; i < 3; i++) qc[i] = 0;			// Pcの値を消す
		for (int i=0; i < 2; i++) sc[i] = 0;
		calcFlag = 0;
	}
	/*-----------------------------------------------------------------------------------
	//			setPc		cityNameの場所をPcに設定する
	-----------------------------------------------------------------------------------*/
	public void setPc() {
		// Index 0 is the placeholder entry. A city row holds degrees and minutes, and a negative
		// degree value makes the minutes subtract: Cape Town's "-33", "56" gives −33.933°.
		int i1 = cbCity.getSelectedIndex();
		if (i1 == 0) return;			// （都市名）が選択された場合
		int qi1 = Integer.parseInt(cityData[i1][1]);	// 経度
		int qi2 = Integer.parseInt(cityData[i1][2]);
		int qi4 = Integer.parseInt(cityData[i1][3]);	// 緯度
		int qi5 = Integer.parseInt(cityData[i1][4]);
		if (qi1 >= 0) {
			tc = (qi1 + qi2/60.0) * Math.PI / 180;
		} else {
			tc = (qi1 - qi2/60.0) * Math.PI / 180;
		}
		if (qi4 >= 0) {
			fc = (qi4 + qi5/60.0) * Math.PI / 180;
		} else {
			fc = (qi4 - qi5/60.0) * Math.PI / 180;
		}
		qc = calcPos(tc, fc);
		sc = convGtoS(qc);
		cityc = cityData[i1][0];
		replaceLabErr(0);
	}
	/*-----------------------------------------------------------------------------------
	//			setSatC		衛星軌道面の軸ベクトル ax, ay, az を設定する
	// u: 軌道面の回転角
	// v: 軌道面の傾き角
	-----------------------------------------------------------------------------------*/
	public void setSatC(int j) {
		// ax lies in the equator, perpendicular to longitude u; az is the plane's normal at
		// elevation v; ay = az × ax completes a right-handed basis. With v = 35 the normal is 55°
		// from the polar axis, so each orbit is inclined 55°.
		double u1 = Math.sin(u[j] * Math.PI/180);
		double u2 = Math.cos(u[j] * Math.PI/180);
		double v1 = Math.sin(v[j] * Math.PI/180);
		double v2 = Math.cos(v[j] * Math.PI/180);
		ax[0] = -u1;	ax[1] =  u2;	ax[2] =  0;
		az[0] = v2*u2;	az[1] = v2*u1;	az[2] = v1;
		ay = vepd(az, ax);
	}
	/*-----------------------------------------------------------------------------------
	//			setSC1 	地図の拡大率を制限する
	-----------------------------------------------------------------------------------*/
	public void setSC1() {
		// Only a lower bound is applied; zooming in has no limit here.
		if (zm < 100) zm = 100;				// これ以上縮小すると、地図全体が表示されない
	}
	/*-----------------------------------------------------------------------------------
	//			setSC2 	視点角度(α,β)から画面の単位ベクトルを設定する
	-----------------------------------------------------------------------------------*/
	public void setSC2() {
		// Same construction as setSatC: ex is horizontal, ez is the view direction at azimuth
		// alpha and elevation beta, and ey = ez × ex is screen-up. Example: alpha = 0 and beta = 0
		// give ez = (1,0,0), ex = (0,1,0), ey = (0,0,1).
		double al, be;
		al = alpha * Math.PI / 180;
		be = beta * Math.PI / 180;
		double c1, c2, c3, c4;
		c1 = Math.sin(al); c2 = Math.cos(al); c3 = Math.sin(be); c4 = Math.cos(be);
		// ex,ey,ez 画面の単位ベクトルを設定する
		ex[0] = -c1;	ex[1] = c2;	ex[2] =  0;
		ez[0] = c4*c2;	ez[1] = c4*c1;	ez[2] = c3;
		ey = vepd(ez, ex);
	}
	/*-----------------------------------------------------------------------------------
	//			setToolTip
	-----------------------------------------------------------------------------------*/
	public void setToolTip() {
		btnP1.setToolTipText("地図or地球儀上で指示されている点Pcを地点1(P1)に設定");
		btnCal.setToolTipText("P1の位置を検出し、表示する");
		chk1.setToolTipText("世界地図を地球儀上にマッピング");
		chk2.setToolTipText("未チェック時は地軸周りの回転、チェック時は俯角変更");
	}
	/*-----------------------------------------------------------------------------------
	//			solveQ3		3連立方程式を求解する
	// (x1 - x)^2 + (y1 - y)^2 + (z1 - z)^2 = dr1^2
	// (x2 - x)^2 + (y2 - y)^2 + (z2 - z)^2 = dr2^2
	// (x3 - x)^2 + (y3 - y)^2 + (z3 - z)^2 = dr3^2
	-----------------------------------------------------------------------------------*/
	public double[][] solveQ3(double x1, double y1, double z1, double dr1,
							  double x2, double y2, double z2, double dr2,
							  double x3, double y3, double z3, double dr3) {
		// Expanding sphere i gives x²+y²+z² − 2·Pi·(x,y,z) = xxi; subtracting sphere 1 from
		// spheres 2 and 3 leaves two linear equations, r·p = a1 and p·p = a2 in the baselines.
		double[][] qq = new double[2][3];									// [解のindex][g座標系の x,y,z]
		double xx1 = dr1 * dr1 - x1 * x1 - y1 * y1 - z1 * z1;
		double xx2 = dr2 * dr2 - x2 * x2 - y2 * y2 - z2 * z2;
		double xx3 = dr3 * dr3 - x3 * x3 - y3 * y3 - z3 * z3;
		double a1, a2, p1, p2, r1, r2, r3, d;
		a1 = - (xx2 - xx1) / 2;
		a2 = - (xx3 - xx1) / 2;
		// -- x, y を z の一次式で表す.  (xx = px + qx*t, yy = py + qy*t,  zz = t)
		r1 = x2 - x1;
		r2 = y2 - y1;
		r3 = z2 - z1;
		p1 = x3 - x1;
		p2 = y3 - y1;
		double p3 = z3 - z1;
		// The two linear equations are solved for x and y as linear functions of z by Cramer's
		// rule, which needs d, the xy cross product of the two baselines, to be nonzero.
		d = r1 * p2 - r2 * p1;
		double px = (a1 * p2 - a2 * r2) / d;
		double qx = (r2 * p3 - r3 * p2) / d;
		double py = (a2 * r1 - a1 * p1) / d;
		double qy = (r3 * p1 - r1 * p3) / d;
		// Substituting into sphere 1 gives aa·t² + 2b·t + c = 0, so the roots are (−b ± √(b² −
		// aa·c))/aa; r1 is reused for the discriminant.
		double aa = qx * qx + qy * qy + 1;
		double b = qx * (px - x1) + qy * (py - y1) - z1;
		double c = (px - x1) * (px - x1) + (py - y1) * (py - y1) + z1 * z1 - dr1 * dr1;
		r1 = b * b - aa * c;
		// A negative discriminant means the spheres do not meet; NaN in the first element is the
		// signal detectPos checks.
		if (r1 < 0) {
			errMessage(2); qq[0][0] = Double.NaN; return qq;
		}
		qq[0][2] = (-b + Math.sqrt(r1)) / aa;
		qq[1][2] = (-b - Math.sqrt(r1)) / aa;
		for (int i=0; i < 2; i++) {
			qq[i][0] = px + qx * qq[i][2];
			qq[i][1] = py + qy * qq[i][2];
		}
		return qq;
	}
	/*-----------------------------------------------------------------------------------
	//			vepd		外積を計算する
	-----------------------------------------------------------------------------------*/
	public double[] vepd(double[] v1, double[] v2) {
		// Cross product v1 × v2, returned as a new array.
		double[] vc = new double[3];
		vc[0] = v1[1] * v2[2] - v1[2] * v2[1];
		vc[1] = v1[2] * v2[0] - v1[0] * v2[2];
		vc[2] = v1[0] * v2[1] - v1[1] * v2[0];
		return vc;
	}
	/*-----------------------------------------------------------------------------------
	//			vipd		内積を計算する
	-----------------------------------------------------------------------------------*/
	public double vipd(double[] v1, double[] v2) {
		double vc = v1[0]*v2[0] + v1[1]*v2[1] + v1[2]*v2[2];
		return vc;
	}
	/*-----------------------------------------------------------------------------------
	//			vlen	ベクトルの長さ(2点間の距離)を計算する
	-----------------------------------------------------------------------------------*/
	public double vlen(double[] a) {
		// Length of a, or with two arguments the distance between a and b.
		return Math.sqrt(a[0]*a[0] + a[1]*a[1] + a[2]*a[2]);
	}
	public double vlen(double[] a, double[] b) {
		return Math.sqrt((a[0]-b[0]) * (a[0]-b[0]) + (a[1]-b[1]) * (a[1]-b[1]) + (a[2]-b[2]) * (a[2]-b[2]));
	}
	/*-----------------------------------------------------------------------------------
	//			vnrm		vを正規化する, return vの長さ
	-----------------------------------------------------------------------------------*/
	public double vnrm(double[] v) {
		// Normalises in place and returns the old length; a zero vector becomes NaN.
		double d1 = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		for (int i=0; i < 3; i++) {
			v[i] /= d1;
		}
		return d1;
	}
}
